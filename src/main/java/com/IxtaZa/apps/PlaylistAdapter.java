/*
 * Gives the list its rows from a Playlist that setPlaylist can swap at any time; each swap redraws
 * the list. getView reuses recycled rows and sets every field on each call, so no row keeps an
 * earlier track's bold face or state text.
 */
package com.IxtaZa.apps;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

/**
 * Rows of the list screen: each track's title, the current track's in bold with its play state
 * beside it.
 */
public class PlaylistAdapter extends BaseAdapter {
    
    private final LayoutInflater inflater;
    
    private Playlist playlist;
    
    public PlaylistAdapter(Context context, Playlist playlist) {
        this.inflater = LayoutInflater.from(context);
        this.playlist = playlist;
    }
    
    /**
     * A null playlist is allowed and shows an empty list, because getCount then returns 0.
     */
    public void setPlaylist(Playlist playlist) {
        this.playlist = playlist;
        notifyDataSetChanged();
    }
    
    @Override
    public int getCount() {
        return playlist != null ? playlist.size() : 0;
    }
    
    @Override
    public AudioItem getItem(int position) {
        return playlist != null ? playlist.getItem(position) : null;
    }
    
    @Override
    public long getItemId(int position) {
        // The id is the row position, so it names a place in the play order rather than a track,
        // and it changes when shuffling reorders the items.
        return position;
    }
    
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;
        if (row == null) {
            row = inflater.inflate(R.layout.playlist_row, parent, false);
        }
        AudioItem item = getItem(position);
        boolean current = playlist != null && playlist.isCurrentIndex(position);
        
        TextView titleView = (TextView) row.findViewById(R.id.row_title);
        if (titleView != null) {
            titleView.setText(item != null ? item.toString() : "");
            // Normal is set explicitly because a recycled row may still be bold from a previous
            // current track.
            titleView.setTypeface(null, current ? Typeface.BOLD : Typeface.NORMAL);
        }
        TextView stateView = (TextView) row.findViewById(R.id.row_state);
        if (stateView != null) {
            // 0 means no text: Stopped shows nothing, and Preparing shows as playing.
            int stateText = 0;
            if (current) {
                switch (playlist.getPlayerState()) {
                case Preparing:
                case Playing:
                    stateText = R.string.row_playing;
                    break;
                case Paused:
                    stateText = R.string.row_paused;
                    break;
                default:
                    break;
                }
            }
            if (stateText != 0) {
                stateView.setText(stateText);
            } else {
                // Cleared so a recycled row drops the state of its former track.
                stateView.setText("");
            }
        }
        return row;
    }
}
