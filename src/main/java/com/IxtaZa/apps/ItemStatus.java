package com.IxtaZa.apps;

/**
 * State of one cache item: where its download stands and, once known to the player, how it plays.
 */
public enum ItemStatus {
	NONE, READY, QUEUED, DOWNLOADING, DOWNLOADED, CANCELLED, ERROR, PLAYING, STREAMING, STOPPED, PAUSED
}
