package com.IxtaZa.apps;

/**
 * Re-sends the map's item changes as the service's STATUS_CHANGE broadcast. The service makes one
 * in onCreate, before anything asks about the network, so it also hands the service's context to
 * NetworkChecker.
 */
final class ServiceCacheListener implements CacheListener {
	private final AudioCacheService service;

	ServiceCacheListener(AudioCacheService service) {
		this.service = service;
		NetworkChecker.setContext(service);
	}

	@Override
	public void onStatusChanged(String url, ItemStatus status) {
		service.broadcastStatusChange(url, status);
	}
}
