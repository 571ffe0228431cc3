/*
 * Applies the saver service's SAVED, CANCELLED and ERROR broadcasts for the save named by
 * service.savingFileName. Every outcome rebroadcasts, clears the saving state, and then starts
 * loading pendingFileName if switchCache queued one. A cache switch therefore goes ahead whether
 * the save succeeded, was cancelled or failed.
 */
package com.IxtaZa.apps;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class AudioCacheSaverReceiver extends BroadcastReceiver
{
	final AudioCacheService service;

	public AudioCacheSaverReceiver(AudioCacheService service)
	{
		super();
		this.service = service;
	}

	@Override
	public void onReceive(Context context, Intent intent)
	{
		final String action = intent.getAction();
		if ("com.IxtaZa.apps.AudioCacheSaver.broadcast.SAVED".equals(action)) {
			final String filename = intent.getStringExtra("com.IxtaZa.apps.extra.FILENAME");
			// Only the save that is currently in progress is accepted; a null filename or any
			// other name is ignored.
			if (filename != null && filename.equals(this.service.savingFileName)) {
				this.service.broadcastSaved(filename);
				this.service.saving = false;
				this.service.savingFileName = "";
				// Example: with "a" loaded, switchCache("b") sets pending to "b" and saves "a";
				// when SAVED for "a" arrives here, loadCache("b") starts. Loading only after the
				// save ends keeps the loaded cache from being replaced before it is written out.
				if (this.service.pendingFileName != null && this.service.pendingFileName.length() > 0) {
					this.service.loadCache(this.service.pendingFileName);
					// Also clears the pending name when loadCache returned without starting, for
					// instance because that name is already loading, so it is not retried.
					this.service.pendingFileName = "";
				}
			}
		}
		else if ("com.IxtaZa.apps.AudioCacheSaver.broadcast.CANCELLED".equals(action)) {
			final String filename = intent.getStringExtra("com.IxtaZa.apps.extra.FILENAME");
			if (filename != null && filename.equals(this.service.savingFileName)) {
				this.service.broadcastCancelled(filename);
				this.service.saving = false;
				this.service.savingFileName = "";
				if (this.service.pendingFileName != null && this.service.pendingFileName.length() > 0) {
					this.service.loadCache(this.service.pendingFileName);
					this.service.pendingFileName = "";
				}
			}
		}
		else if ("com.IxtaZa.apps.AudioCacheSaver.broadcast.ERROR".equals(action)) {
			final String filename = intent.getStringExtra("com.IxtaZa.apps.extra.FILENAME");
			if (filename != null && filename.equals(this.service.savingFileName)) {
				// broadcastError sends an empty FILE extra, so listeners are not told which file
				// failed.
				this.service.broadcastError();
				this.service.saving = false;
				this.service.savingFileName = "";
				if (this.service.pendingFileName != null && this.service.pendingFileName.length() > 0) {
					this.service.loadCache(this.service.pendingFileName);
					this.service.pendingFileName = "";
				}
			}
		}
	}
}
