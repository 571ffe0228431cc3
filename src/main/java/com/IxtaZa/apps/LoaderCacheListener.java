package com.IxtaZa.apps;

/**
 * The listener of a map that arrived through the loader receiver: re-sends its item changes as the
 * service's STATUS_CHANGE broadcast.
 */
final class LoaderCacheListener implements CacheListener {
	private final AudioCacheLoaderReceiver receiver;

	LoaderCacheListener(AudioCacheLoaderReceiver receiver) {
		this.receiver = receiver;
	}

	@Override
	public void onStatusChanged(String url, ItemStatus status) {
		receiver.service.broadcastStatusChange(url, status);
	}
}
