/*
 * Binds the activity to the playback service. On connect it stores the service from the binder,
 * syncs the seek bar and blink state, reconciles the playlist between activity and service, then
 * starts a cache check. On disconnect it only clears serviceBound.
 */
package com.IxtaZa.apps;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class AudioServiceConnection
  implements ServiceConnection
{
  final Audio43928 audio;

  AudioServiceConnection(Audio43928 paramAudio43928)
  {
    this.audio = paramAudio43928;
  }

  public final void onServiceConnected(ComponentName paramComponentName, IBinder paramIBinder)
  {
    // The binder must be a ServiceBinder whose getService returns an AudioService; any other type
    // throws ClassCastException.
    this.audio.audioService = (AudioService)((ServiceBinder)paramIBinder).getService();
    this.audio.serviceBound = true;
    this.audio.updateSeekBar();
    if (this.audio.audioService.getState() == PlayerState.Paused)
      this.audio.startBlinking();
    if ((this.audio.playlist != null) && (this.audio.audioService != null))
    {
      Playlist localPlaylist = this.audio.audioService.getPlaylist();
      // A non-empty service playlist replaces the activity's only when shouldReplaceWith accepts
      // it. A null or empty service playlist gets the activity's playlist pushed into it instead.
      if ((localPlaylist != null) && (localPlaylist.size() != 0))
      {
        if (this.audio.playlist.shouldReplaceWith(localPlaylist))
        {
          this.audio.playlist = localPlaylist;
          this.audio.audioService.onPlaylistChanged();
          this.audio.audioService.setClientTag(this.audio.getClass().getName());
          PlaylistAdapter localAdapter = (PlaylistAdapter)this.audio.getListAdapter();
          if (localAdapter != null)
            localAdapter.setPlaylist(localPlaylist);
        }
      }
      else
      {
        this.audio.audioService.setPlaylist(this.audio.playlist);
        this.audio.audioService.onPlaylistChanged();
        this.audio.audioService.setClientTag(this.audio.getClass().getName());
      }
      if (this.audio.pendingListUpdate)
      {
        this.audio.refreshList(this.audio.getListView());
        this.audio.updateModeIcons();
      }
    }
    // The cache check starts whether or not the activity has a playlist.
    this.audio.startCacheCheck();
  }

  public final void onServiceDisconnected(ComponentName paramComponentName)
  {
    this.audio.serviceBound = false;
  }
}
