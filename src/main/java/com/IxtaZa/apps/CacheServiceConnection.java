package com.IxtaZa.apps;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Binds the cache service and points it at this activity's own cache file.
 */
final class CacheServiceConnection
  implements ServiceConnection
{
  final Audio43928 audio;

  CacheServiceConnection(Audio43928 paramAudio43928)
  {
    this.audio = paramAudio43928;
  }

  public final void onServiceConnected(ComponentName paramComponentName, IBinder paramIBinder)
  {
    this.audio.audioCacheService = (AudioCacheService)((ServiceBinder)paramIBinder).getService();
    // Marks a restore as pending before the cache file is switched.
    this.audio.pendingRestore = true;
    this.audio.audioCacheService.switchCache("Audio43928_cache.dat");
    Audio43928.access$4600();
  }

  public final void onServiceDisconnected(ComponentName paramComponentName)
  {
    // Clearing pendingRestore first means access$7400 sees no restore pending.
    this.audio.pendingRestore = false;
    Audio43928.access$7400(this.audio);
    Audio43928.access$4600();
  }
}
