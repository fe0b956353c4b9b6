/*
 * Picks the .mp3 names, matched case-sensitively, from an array of file names. It returns one map
 * per song whose songTitle key holds the name without its four-character extension, so "track.mp3"
 * gives "track".
 */
package com.zenvotec;

import android.util.Log;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

class SongLoader {

    /**
     * Lives across calls, so each scanSongs call appends to and returns the same list.
     */
    private final ArrayList<HashMap<String, String>> songs;

    public SongLoader(){
        songs = new ArrayList<>();
    }


    public ArrayList<HashMap<String,String>> scanSongs(String[] files){


        for(String file:files){

            HashMap<String,String> song = new HashMap<>();

            if(file.endsWith(".mp3")) {

                song.put("songTitle", file.substring(0,(file.length())-4));

                songs.add(song);
            }

        }
        System.out.println("name "+ Arrays.toString(songs.toArray()));
        Log.d("song size",""+ songs.size());

        return songs;
    }

}
