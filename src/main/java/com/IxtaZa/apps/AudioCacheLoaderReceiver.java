/*
 * Applies the loader service's LOADED, CANCELLED and ERROR broadcasts to the shared
 * AudioCacheService fields. It acts only on a broadcast whose filename equals
 * service.loadingFileName, so replies for any other load are dropped. On LOADED the parcelled
 * AudioCacheMap replaces service.cache and gets a new listener, and the service rebroadcasts the
 * result. Each handled branch ends by clearing loading and loadingFileName so that another load
 * can start.
 */
package com.IxtaZa.apps;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class AudioCacheLoaderReceiver extends BroadcastReceiver
{
	/**
	 * The service instance that created and registered this receiver in its onCreate; its
	 * package-private fields are written here directly.
	 */
	final AudioCacheService service;

	public AudioCacheLoaderReceiver(AudioCacheService service)
	{
		super();
		this.service = service;
	}

	@Override
	public void onReceive(Context context, Intent intent)
	{
		final String action = intent.getAction();
		if ("com.IxtaZa.apps.AudioCacheLoader.broadcast.LOADED".equals(action)) {
			final String filename = intent.getStringExtra("com.IxtaZa.apps.extra.FILENAME");
			// A null extra or a name other than the current load never matches, so stale or
			// unrelated results change nothing.
			if (filename != null && filename.equals(this.service.loadingFileName)) {
				this.service.loadedFileName = filename;
				// The cast requires the extra to be an AudioCacheMap; the whole store object is
				// replaced, so the listener attached to the old one does not carry over.
				this.service.cache = (AudioCacheMap) intent.getParcelableExtra("com.IxtaZa.apps.extra.AUDIO_CACHE");
				// A pending request for this same file is now satisfied; clearing it stops the
				// saver receiver from loading it again after a later save.
				if (filename.equals(this.service.pendingFileName)) {
					this.service.pendingFileName = "";
				}
				// The freshly unparcelled map has no listener of its own, so one is attached here.
				this.service.cache.setListener(new LoaderCacheListener(this));
				this.service.broadcastLoaded(filename);
				this.service.loading = false;
				// Resetting to "" lets loadCache accept this same filename again later.
				this.service.loadingFileName = "";
			}
		}
		else if ("com.IxtaZa.apps.AudioCacheLoader.broadcast.CANCELLED".equals(action)) {
			final String filename = intent.getStringExtra("com.IxtaZa.apps.extra.FILENAME");
			if (filename != null && filename.equals(this.service.loadingFileName)) {
				// On cancel the current cache and loadedFileName stay as they were; only the
				// loading state is cleared.
				this.service.broadcastCancelled(filename);
				this.service.loading = false;
				this.service.loadingFileName = "";
			}
		}
		else if ("com.IxtaZa.apps.AudioCacheLoader.broadcast.ERROR".equals(action)) {
			final String filename = intent.getStringExtra("com.IxtaZa.apps.extra.FILENAME");
			if (filename != null && filename.equals(this.service.loadingFileName)) {
				this.service.broadcastError();
				this.service.loading = false;
				this.service.loadingFileName = "";
			}
		}
	}
}
