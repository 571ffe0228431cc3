/*
 * Relays player broadcasts from the audio service into the activity's title, seek bar, current
 * time, play and pause buttons and list rows. Every broadcast is ignored unless the activity's
 * playlist holds the same tracks as the service's, so playback of another list leaves this screen
 * unchanged.
 */
package com.IxtaZa.apps;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

public class AudioServiceReceiver extends BroadcastReceiver {
    final Audio43928 activity;
    
    public AudioServiceReceiver(Audio43928 activity) { 
        this.activity = activity;
    }
    
    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (activity.isPlayingPlaylist()) {
            if ("com.IxtaZa.apps.broadcast.STATE_CHANGED".equals(action)) {
                String value = intent.getStringExtra("com.IxtaZa.apps.extra.STATE");
                // PlayerState.valueOf throws if the STATE extra is missing or not a constant name.
                final PlayerState state = PlayerState.valueOf(value);
                switch (state) {
                case Preparing:
                    if (activity.audioService != null) {
                        activity.setTrackTitle(activity.audioService.getNowPlayingText());
                    }
                    activity.updatePlayPauseButtons(true);
                    activity.stopBlinking();
                    if (activity.seekBar != null) {
                        activity.seekBar.setProgress(0);
                    }
                    activity.setCurrentTime("0:00");
                    break;
                // On stop the title is cleared unless it already shows the no_track text.
                case Stopped:
                    activity.resetSeekBar();
                    activity.updatePlayPauseButtons(false);
                    activity.stopBlinking();
                    if (activity.statusText != null && ! activity.statusText.equals(activity.getString(R.string.no_track))) {
                        activity.setTrackTitle(""); 
                    }
                    break;
                case Playing:
                    activity.updateSeekBar(); 
                    activity.updatePlayPauseButtons(true);
                    activity.stopBlinking();
                    break;
                // A paused track blinks its current time; the other handled states stop the
                // blinking.
                case Paused:
                    activity.updatePlayPauseButtons(false);
                    activity.startBlinking();
                    break;
                default:
                    break;
                }
                // Rows are redrawn after any state change so they match the new state.
                BaseAdapter adapter = (BaseAdapter) activity.getListAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            } else if ("com.IxtaZa.apps.broadcast.POSITION_CHANGED".equals(action)) {
                // Ignored while the seek bar is not cached, as after onStop.
                if (activity.seekBar != null) {
                    int seekPosition = intent.getIntExtra("com.IxtaZa.apps.extra.SEEK_POSITION", 0);
                    activity.seekBar.setProgress(seekPosition);
                    activity.setCurrentTime(TimeFormatter.format(seekPosition));
                }
            } else if ("com.IxtaZa.apps.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                String text = intent.getStringExtra("com.IxtaZa.apps.extra.NOW_PLAYING_TEXT");
                // Empty text becomes no_track; a real text arriving while the service is stopped
                // blanks the title, unless the title already reads no_track.
                if (text == null || text.length() == 0) {
                    text = activity.getString(R.string.no_track);
                }
                else if (activity.audioService != null && activity.audioService.getState() == PlayerState.Stopped 
                        && activity.statusText != null && ! activity.statusText.equals(activity.getString(R.string.no_track))) {
                    text = "";
                }
                activity.setTrackTitle(text);
            } else if ("com.IxtaZa.apps.broadcast.TRACK_CHANGED".equals(action)) {
                // Track changes need no handling here.
            } else if ("com.IxtaZa.apps.broadcast.ERROR".equals(action)) {
                String text = intent.getStringExtra("com.IxtaZa.apps.extra.ERROR_MESSAGE");
                if (text != null) {
                    activity.setTrackTitle(text);
                }
            }
        }
    }
}
