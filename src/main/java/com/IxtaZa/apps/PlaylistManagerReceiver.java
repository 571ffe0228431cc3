/*
 * Takes the playlist manager's results and installs them in the activity. A loaded or expanded
 * playlist replaces the activity's playlist, gets the stored repeat and shuffle modes, is shared
 * with the audio service and redrawn; a playlist that could not be loaded is expanded instead, and
 * an expansion error clears the spinner.
 */
package com.IxtaZa.apps;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class PlaylistManagerReceiver extends BroadcastReceiver {
    final Audio43928 activity;
    
    public PlaylistManagerReceiver(Audio43928 activity) {
        this.activity = activity;
    }
    
    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if ("com.IxtaZa.apps.Audio43928.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
            // Computed before the activity's playlist is replaced, so it compares the service with
            // the old list; a service without a playlist counts as playing it.
            boolean isPlaying = activity.audioService != null && (activity.audioService.getPlaylist() == null 
                    || activity.audioService.getPlaylist().hasSameTracks(activity.playlist));
            RepeatMode repeatMode = activity.getRepeatMode();
            ShuffleMode shuffleMode = activity.getShuffleMode();
            Playlist loadedPlaylist = Audio43928_PlaylistManager.getPlaylist();
            if (loadedPlaylist != null) { 
                activity.playlist = loadedPlaylist;       
                // The modes read from preferences overwrite those in the loaded playlist.
                activity.playlist.setRepeatMode(repeatMode);    
                activity.playlist.setShuffleMode(shuffleMode); 
                activity.updateSharedPlaylist(activity.playlist);
                activity.refreshList(activity.getListView());
                activity.updateModeIcons();
                // Only the loaded path saves the playlist here.
                activity.savePlaylist();
                if (isPlaying) {
                    activity.audioService.setPlaylist(activity.playlist);
                    activity.audioService.updateState();
                }
                activity.updateSeekBar();
                // A paused service gets the blinking time back after the load.
                if (activity.audioService != null && activity.isPlayingPlaylist()
                        && activity.audioService.getState() == PlayerState.Paused) {
                    activity.startBlinking();
                }
            }
        } else if ("com.IxtaZa.apps.Audio43928.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) { 
            activity.expandPlaylist();
        } else if ("com.IxtaZa.apps.Audio43928.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) { 
            boolean isPlaying = activity.audioService != null && (activity.audioService.getPlaylist() == null 
                    || activity.audioService.getPlaylist().hasSameTracks(activity.playlist));
            RepeatMode repeatMode = activity.getRepeatMode();
            ShuffleMode shuffleMode = activity.getShuffleMode();
            Playlist loadedPlaylist = Audio43928_PlaylistManager.getPlaylist();
            if (loadedPlaylist != null) { 
                activity.playlist = loadedPlaylist;       
                activity.playlist.setRepeatMode(repeatMode);    
                activity.playlist.setShuffleMode(shuffleMode); 
                activity.updateSharedPlaylist(activity.playlist);
                activity.refreshList(activity.getListView());
                activity.updateModeIcons();
                if (isPlaying) {
                    activity.audioService.setPlaylist(activity.playlist);
                    activity.audioService.updateState();
                }
            }
            // The spinner is hidden even when the manager returned no playlist.
            activity.hideProgressIndicator();
        } else if ("com.IxtaZa.apps.Audio43928.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
            // Nothing to do once the playlist is saved.
        } else if ("com.IxtaZa.apps.Audio43928.PlaylistManager.broadcast.ERROR".equals(action)) {
            String statusString = intent.getStringExtra("com.IxtaZa.apps.PlaylistManager.extra.STATUS");
            if (statusString != null) {
                // PlaylistStatus.valueOf throws on a string that is not a constant name; only
                // ERROR_EXPANDING changes anything.
                PlaylistStatus status = PlaylistStatus.valueOf(statusString);
                switch(status) {
                case ERROR_EXPANDING:
                    activity.hideProgressIndicator();
                    break;
                default:
                    break;
                }
            }
        }
    }
}
