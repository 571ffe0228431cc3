package com.IxtaZa.apps;

import android.os.AsyncTask;
import android.os.Environment;
import android.widget.BaseAdapter;

/**
 * Rechecks every playlist entry's cache record and reports whether any changed, so the list is
 * redrawn only when needed.
 */
final class CacheCheckTask extends AsyncTask
{
  /**
   * No constructor sets this. It must be assigned before execute, because doInBackground
   * dereferences it at once.
   */
  Audio43928 audio;

  protected final Object doInBackground(Object[] paramArrayOfObject)
  {
    boolean bool = false;
    // One playlist for the whole check: the service connection may replace the activity's
    // playlist while this runs.
    Playlist localPlaylist = this.audio.playlist;
    if ((localPlaylist != null) && (this.audio.audioCacheService != null))
    {
      String str = Environment.getExternalStorageState();
      // Storage counts as readable when mounted read-write or read-only.
      boolean bool2 = ("mounted".equals(str)) || ("mounted_ro".equals(str));
      boolean bool3 = NetworkChecker.isAvailable();
      if (this.audio.audioService != null)
      {
        // The current item only matters when this playlist is the one the service holds. Otherwise
        // an empty item matches nothing.
        boolean bool4 = localPlaylist.hasSameTracks(this.audio.audioService.getPlaylist());
        AudioItem localAudioItem1 = bool4 ? this.audio.audioService.getCurrentItem() : AudioItem.empty();
        int i = localPlaylist.size();
        bool = false;
        // Stops early on cancel, returning whatever changes were found so far.
        for (int j = 0; (j < i) && (!isCancelled()); j++)
        {
          AudioItem localAudioItem2 = localPlaylist.getItem(j);
          if (localAudioItem2 != null)
          {
            String str1 = localAudioItem2.getUri();
            boolean bool5 = AudioItem.isSameItem(localAudioItem2, localAudioItem1);
            if (this.audio.audioCacheService.isKnown(str1))
            {
              CacheItem localCacheItem = this.audio.audioCacheService.getItem(str1);
              // A cached flag is dropped when storage is unreadable or when no cached file exists
              // for the key.
              if ((localCacheItem.isCached()) && ((!bool2) || (!this.audio.isCached(str1))))
              {
                this.audio.audioCacheService.setItemAvailable(str1, false);
                bool = true;
              }
              ItemStatus localItemStatus = localCacheItem.getStatus();
              // QUEUED items are requested only when online, cacheable and not local. Requesting
              // does not count as a change.
              if ((bool3) && (localItemStatus == ItemStatus.QUEUED))
              {
                if ((localAudioItem2.isCacheable()) && (!localAudioItem2.getSource().isLocal()))
                  this.audio.audioCacheService.download(localAudioItem2.getUri(), false, false);
              }
              else if (((localItemStatus == ItemStatus.PLAYING) || (localItemStatus == ItemStatus.STREAMING)) && ((!bool4) || (!bool5)))
              {
                this.audio.audioCacheService.setItemStatus(str1, ItemStatus.STOPPED);
                bool = true;
              }
            }
            // The current item's status mirrors the service: streaming, playing, or paused. When
            // stopped it is left as is.
            if ((bool4) && (bool5))
            {
              if (this.audio.audioService.isPlaying())
              {
                if (this.audio.audioService.isStreaming())
                {
                  this.audio.audioCacheService.setItemStatus(str1, ItemStatus.STREAMING);
                  bool = true;
                }
                else
                {
                  this.audio.audioCacheService.setItemStatus(str1, ItemStatus.PLAYING);
                  bool = true;
                }
              }
              else if (this.audio.audioService.isPaused())
              {
                this.audio.audioCacheService.setItemStatus(str1, ItemStatus.PAUSED);
                bool = true;
              }
            }
          }
        }
      }
      else
      {
        // Without the playback service, only stale cached flags are cleared. Statuses are left
        // untouched.
        int k = localPlaylist.size();
        bool = false;
        for (int m = 0; (m < k) && (!isCancelled()); m++)
        {
          AudioItem localAudioItem3 = localPlaylist.getItem(m);
          if (localAudioItem3 != null)
          {
            String str2 = localAudioItem3.getUri();
            if ((this.audio.audioCacheService.isKnown(str2)) && (this.audio.audioCacheService.getItem(str2).isCached())
                && ((!bool2) || (!this.audio.isCached(str2))))
            {
              this.audio.audioCacheService.setItemAvailable(str2, false);
              bool = true;
            }
          }
        }
      }
    }
    return new Boolean(bool);
  }

  protected final void onCancelled()
  {
  }

  protected final void onPostExecute(Object paramObject)
  {
    Boolean localBoolean = (Boolean)paramObject;
    // No refresh after cancellation or when nothing changed.
    if ((!isCancelled()) && (localBoolean.booleanValue()))
    {
      BaseAdapter localBaseAdapter = (BaseAdapter)this.audio.getListAdapter();
      if (localBaseAdapter != null)
        localBaseAdapter.notifyDataSetChanged();
    }
  }
}
