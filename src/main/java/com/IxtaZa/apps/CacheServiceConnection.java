/*
 * On connect it stores the cache service, raises pendingRestore, selects the cache file by name
 * and starts a cache check. On disconnect it lowers pendingRestore and drops the service
 * reference.
 */
package com.IxtaZa.apps;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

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
    this.audio.pendingRestore = true;
    // The file is switched before the check starts, so the check runs against this named cache.
    this.audio.audioCacheService.switchCache("Audio43928_cache.dat");
    this.audio.startCacheCheck();
  }

  public final void onServiceDisconnected(ComponentName paramComponentName)
  {
    this.audio.pendingRestore = false;
    this.audio.audioCacheService = null;
  }
}
