package com.IxtaZa.apps;

/**
 * Told by the cache map whenever an item's status changes.
 */
interface CacheListener {
	void onStatusChanged(String url, ItemStatus status);
}
