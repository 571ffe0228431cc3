/*
 * Receives FileDownloader's DOWNLOADING, DOWNLOADED, CANCELLED and ERROR broadcasts and updates
 * the matching cache item's status. DOWNLOADING, DOWNLOADED and ERROR are also rebroadcast through
 * the service; CANCELLED only changes the status. Only non-empty urls that the cache reports as
 * known are handled, so results for items the store does not hold are dropped.
 */
package com.IxtaZa.apps;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class FileDownloaderReceiver extends BroadcastReceiver
{
	final AudioCacheService service;

	public FileDownloaderReceiver(AudioCacheService service)
	{
		super();
		this.service = service;
	}

	@Override
	public void onReceive(Context context, Intent intent)
	{
		final String action = intent.getAction();
		if ("com.IxtaZa.apps.FileDownloader.broadcast.DOWNLOADING".equals(action)) {
			final String url = intent.getStringExtra("com.IxtaZa.apps.extra.FROM_URI");
			// This reads service.cache directly rather than through the service's null-checking
			// delegates.
			if (url != null && url.length() > 0 && this.service.cache.isKnown(url)) {
				final String path = intent.getStringExtra("com.IxtaZa.apps.extra.TO_PATH");
				this.service.cache.setItemStatus(url, ItemStatus.DOWNLOADING);
				this.service.broadcastDownloading(url, path);
			}
		}
		// This starts a separate if chain, but an intent has one action, so at most one branch
		// runs.
		if ("com.IxtaZa.apps.FileDownloader.broadcast.DOWNLOADED".equals(action)) {
			final String url = intent.getStringExtra("com.IxtaZa.apps.extra.FROM_URI");
			if (url != null && url.length() > 0 && this.service.cache.isKnown(url)) {
				final String path = intent.getStringExtra("com.IxtaZa.apps.extra.TO_PATH");
				// The item is flagged available before its status becomes DOWNLOADED; AUTOPLAY
				// defaults to false when absent.
				this.service.cache.setItemAvailable(url, true);
				this.service.cache.setItemStatus(url, ItemStatus.DOWNLOADED);
				this.service.broadcastDownloaded(url, path, intent.getBooleanExtra("com.IxtaZa.apps.extra.AUTOPLAY", false));
			}
		}
		else if ("com.IxtaZa.apps.FileDownloader.broadcast.CANCELLED".equals(action)) {
			final String url = intent.getStringExtra("com.IxtaZa.apps.extra.FROM_URI");
			if (url != null && url.length() > 0 && this.service.cache.isKnown(url)) {
				// No rebroadcast is sent for a cancelled download.
				this.service.cache.setItemStatus(url, ItemStatus.CANCELLED);
			}
		}
		else if ("com.IxtaZa.apps.FileDownloader.broadcast.ERROR".equals(action)) {
			final String url = intent.getStringExtra("com.IxtaZa.apps.extra.FROM_URI");
			if (url != null && url.length() > 0 && this.service.cache.isKnown(url)) {
				this.service.cache.setItemStatus(url, ItemStatus.ERROR);
				final String errorMessage = intent.getStringExtra("com.IxtaZa.apps.extra.ERROR_MESSAGE");
				// With a message, broadcastErrorMessage names the url in FILE; without one,
				// broadcastError sends FILE as "".
				if (errorMessage != null && errorMessage.length() > 0) {
					this.service.broadcastErrorMessage(url, errorMessage);
				}
				else {
					this.service.broadcastError();
				}
			}
		}
	}
}
