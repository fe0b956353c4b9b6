/*
 * Holds one song title for the list; the title is null until setTitle runs.
 */
package com.zenvotec;

class SongItem {

    private String title;

    public SongItem(){

    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title=title;
    }

}
