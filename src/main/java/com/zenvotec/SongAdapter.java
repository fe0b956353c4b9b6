/*
 * Shows a list of SongItem titles as RecyclerView rows inflated from row_layout, one row per item,
 * with the first three positions given their own background drawables. The adapter keeps the list
 * passed in, not a copy. Later changes to that list show only after the adapter is notified.
 */
package com.zenvotec;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

public class SongAdapter extends RecyclerView.Adapter<SongAdapter.SongViewHolder> {

    private final ArrayList<SongItem> songs;

    public SongAdapter(Context context, ArrayList<SongItem> songs) {
        this.songs = songs;
    }

    @Override
    public SongViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {

        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.row_layout, viewGroup, false);
        SongViewHolder songViewHolder = new SongViewHolder(view);

        return songViewHolder;
    }

    @Override
    public void onBindViewHolder(final SongViewHolder songViewHolder, int position) {

        // position indexes the stored list directly, so it must be below getItemCount.
        String title = songs.get(position).getTitle();

        songViewHolder.titleView.setText(title);

        // Only positions 0 to 2 have a background. A row bound at position 3 or higher has none,
        // so a recycled row drops the one it last had.
        if (position == 0) {
            songViewHolder.itemView.setBackgroundResource(R.drawable.a);

        } else if (position == 1) {
            songViewHolder.itemView.setBackgroundResource(R.drawable.b);
        } else if (position == 2) {
            songViewHolder.itemView.setBackgroundResource(R.drawable.c);
        } else {
            songViewHolder.itemView.setBackgroundResource(0);
        }


    }

    @Override
    public int getItemCount() {
        return songs.size();
    }


    public class SongViewHolder extends RecyclerView.ViewHolder {

        final TextView titleView;

        public SongViewHolder(View view) {
            super(view);
            // The holder looks up the title view once, so binding only sets text and background.
            titleView = view.findViewById(R.id.tv_android);
        }
    }
}
