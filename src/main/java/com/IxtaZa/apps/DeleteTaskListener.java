package com.IxtaZa.apps;

/**
 * Applies a DeleteTask's result to the cache service: a deleted file leaves the item not available
 * and READY to download again, and DELETED is broadcast; a file that stays gives the error broadcast.
 */
final class DeleteTaskListener {
	private final AudioCacheService service;
	private final String url;
	private final String path;

	DeleteTaskListener(AudioCacheService service, String url, String path) {
		this.service = service;
		this.url = url;
		this.path = path;
	}

	void onDeleteFinished(boolean deleted) {
		if (deleted) {
			service.setItemAvailable(url, false);
			service.setItemStatus(url, ItemStatus.READY);
			service.broadcastDeleted(url, path);
		}
		else {
			service.broadcastError();
		}
	}
}
