/*
 * A background pass that brings the cache service's per-item records in line with storage and
 * playback. For each playlist item it clears cached flags whose file is gone or whose storage
 * cannot be read. When a playback service is bound, it also starts queued downloads while online,
 * stops items marked playing or streaming that are not current, and copies the service's state
 * onto the current item. The returned flag says whether anything changed, and onPostExecute uses
 * it to refresh the list adapter.
 */
package com.IxtaZa.apps;

import android.os.AsyncTask;
import android.os.Environment;
import android.widget.BaseAdapter;

final class CacheCheckTask extends AsyncTask
{
  Audio43928 audio;

  protected final Object doInBackground(Object[] paramArrayOfObject)
  {
    boolean changed = false;
    // One playlist for the whole check: the service connection may replace the activity's
    // playlist while this runs.
    Playlist playlist = this.audio.playlist;
    if ((playlist != null) && (this.audio.audioCacheService != null))
    {
      String storageState = Environment.getExternalStorageState();
      // Storage mounted read-only still counts as readable, because the check only looks for
      // existing cached files.
      boolean storageReadable = (Environment.MEDIA_MOUNTED.equals(storageState)) || (Environment.MEDIA_MOUNTED_READ_ONLY.equals(storageState));
      boolean online = NetworkChecker.isAvailable();
      if (this.audio.audioService != null)
      {
        boolean sameTracks = playlist.hasSameTracks(this.audio.audioService.getPlaylist());
        // When the track lists differ, each item is compared against AudioItem.empty() instead of
        // the service's current item.
        AudioItem currentItem = sameTracks ? this.audio.audioService.getCurrentItem() : AudioItem.empty();
        int size = playlist.size();
        changed = false;
        // isCancelled is checked before each item, so cancelling stops the loop between items and
        // returns what changed so far.
        for (int index = 0; (index < size) && (!isCancelled()); index++)
        {
          AudioItem item = playlist.getItem(index);
          if (item != null)
          {
            String uri = item.getUri();
            boolean isCurrent = AudioItem.isSameItem(item, currentItem);
            if (this.audio.audioCacheService.isKnown(uri))
            {
              CacheItem cacheItem = this.audio.audioCacheService.getItem(uri);
              // A cached flag is dropped when storage is unreadable or when no cached file exists
              // for the key.
              if ((cacheItem.isCached()) && ((!storageReadable) || (!this.audio.isCached(uri))))
              {
                this.audio.audioCacheService.setItemAvailable(uri, false);
                changed = true;
              }
              ItemStatus status = cacheItem.getStatus();
              // Downloads start only while online, and only for QUEUED items that are cacheable
              // and not local. A QUEUED item seen offline falls to the next test, which does not
              // match it.
              if ((online) && (status == ItemStatus.QUEUED))
              {
                if ((item.isCacheable()) && (!item.getSource().isLocal()))
                  this.audio.audioCacheService.download(item.getUri(), false, false);
              }
              else if (((status == ItemStatus.PLAYING) || (status == ItemStatus.STREAMING)) && ((!sameTracks) || (!isCurrent)))
              {
                // Example: an item marked PLAYING while the service plays another item becomes
                // STOPPED here. The block below leaves it alone because it is not current.
                this.audio.audioCacheService.setItemStatus(uri, ItemStatus.STOPPED);
                changed = true;
              }
            }
            // The current item's status is written on every pass while the service is playing or
            // paused, so changed is then true even if the status was already right.
            if ((sameTracks) && (isCurrent))
            {
              if (this.audio.audioService.isPlaying())
              {
                if (this.audio.audioService.isStreaming())
                {
                  this.audio.audioCacheService.setItemStatus(uri, ItemStatus.STREAMING);
                  changed = true;
                }
                else
                {
                  this.audio.audioCacheService.setItemStatus(uri, ItemStatus.PLAYING);
                  changed = true;
                }
              }
              else if (this.audio.audioService.isPaused())
              {
                this.audio.audioCacheService.setItemStatus(uri, ItemStatus.PAUSED);
                changed = true;
              }
            }
          }
        }
      }
      else
      {
        // Without a playback service only the cached-flag check runs, and statuses stay as they
        // are.
        int size = playlist.size();
        changed = false;
        for (int index = 0; (index < size) && (!isCancelled()); index++)
        {
          AudioItem item = playlist.getItem(index);
          if (item != null)
          {
            String uri = item.getUri();
            if ((this.audio.audioCacheService.isKnown(uri)) && (this.audio.audioCacheService.getItem(uri).isCached())
                && ((!storageReadable) || (!this.audio.isCached(uri))))
            {
              this.audio.audioCacheService.setItemAvailable(uri, false);
              changed = true;
            }
          }
        }
      }
    }
    return Boolean.valueOf(changed);
  }

  protected final void onCancelled()
  {
  }

  protected final void onPostExecute(Object paramObject)
  {
    Boolean localBoolean = (Boolean)paramObject;
    // A cancelled task or an unchanged result leaves the adapter alone.
    if ((!isCancelled()) && (localBoolean.booleanValue()))
    {
      BaseAdapter localBaseAdapter = (BaseAdapter)this.audio.getListAdapter();
      if (localBaseAdapter != null)
        localBaseAdapter.notifyDataSetChanged();
    }
  }
}
