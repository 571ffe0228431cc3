/*
 * Holds the seven values of a SHOUTcast v1 status page and is never changed after construction.
 * StreamInfoTask.parseStatusPage builds one from the comma-separated page body, and StreamInfoTask
 * returns the shared empty() instance for every failure, so a caller tells "no status" from a real
 * report by identity.
 */
package com.IxtaZa.apps;

/**
 * The status a SHOUTcast server reports on its /7.html page. empty() is one shared instance that
 * callers compare by identity to mean "no status".
 */
final class StreamInfo {
    /**
     * A server that really reports all zeros and no title gets a new instance from
     * parseStatusPage, equal to EMPTY in every field but not the same object, so it still counts
     * as a status.
     */
    private static final StreamInfo EMPTY = new StreamInfo(0, 0, 0, 0, 0, 0, "");

    private final int currentListeners;
    private final int serverStatus;
    private final int peakListeners;
    private final int maxListeners;
    private final int uniqueListeners;
    private final int bitrate;
    private final String songTitle;

    StreamInfo(int currentListeners, int serverStatus, int peakListeners, int maxListeners,
               int uniqueListeners, int bitrate, String songTitle) {
        this.currentListeners = currentListeners;
        this.serverStatus = serverStatus;
        this.peakListeners = peakListeners;
        this.maxListeners = maxListeners;
        this.uniqueListeners = uniqueListeners;
        this.bitrate = bitrate;
        // A null title becomes "", so getSongTitle never returns null.
        this.songTitle = songTitle != null ? songTitle : "";
    }

    static StreamInfo empty() {
        return EMPTY;
    }

    String getSongTitle() {
        return songTitle;
    }

    int getServerStatus() {
        return serverStatus;
    }

    int getCurrentListeners() {
        return currentListeners;
    }

    int getUniqueListeners() {
        return uniqueListeners;
    }

    int getPeakListeners() {
        return peakListeners;
    }

    int getMaxListeners() {
        return maxListeners;
    }

    int getBitrate() {
        return bitrate;
    }
}
