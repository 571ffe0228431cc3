package com.IxtaZa.apps;

/**
 * Cache records keyed by the remote url: where each file is kept, whether it is there, its status
 * and its play progress. Unknown urls answer empty values; the setters create the record.
 */
interface CacheStore {
	CacheItem getItem(String url);
	String getName(String url);
	ItemStatus getStatus(String url);
	boolean isCached(String url);
	boolean isKnown(String url);
	String getCacheDirectory();
	String getPath(String url);
	String generatePath(String url);
	void setItemAvailable(String url, boolean available);
	void setItemPath(String url, String filepath);
	void setItemStatus(String url, ItemStatus status);
	void setItemStatusWithProgress(String url, int progress, ItemStatus status);
	void setListener(CacheListener listener);
	void setProgress(String url, int progress);
}
