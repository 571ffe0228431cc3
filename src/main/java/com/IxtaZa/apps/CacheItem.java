package com.IxtaZa.apps;

import java.io.File;

/**
 * One cache record: the local file's path, whether the file is there (cached), the item's status
 * and its play progress. AudioCacheMap hands out copies, so a caller's item does not change under it.
 */
public final class CacheItem {
	String path = "";
	boolean available;
	ItemStatus status = ItemStatus.NONE;
	int progress;

	CacheItem() {
	}

	CacheItem(CacheItem other) {
		path = other.path;
		available = other.available;
		status = other.status;
		progress = other.progress;
	}

	public static CacheItem empty() {
		return new CacheItem();
	}

	public boolean isCached() {
		return available;
	}

	public ItemStatus getStatus() {
		return status;
	}

	public String getPath() {
		return path;
	}

	/** The file's name within the cache folder, "" while no path is set. */
	public String getName() {
		return (path.length() > 0) ? new File(path).getName() : "";
	}

	public int getProgress() {
		return progress;
	}
}
