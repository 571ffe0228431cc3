package com.IxtaZa.apps;

/**
 * How a track is opened: an asset under the playlist folder, a URI, or a live stream. The names
 * are those of the Audio43928_track_types array.
 */
public enum TrackType {
    ASSET,
    URI,
    LIVE_STREAM;
    
    public boolean isLiveStream() {
        return this == LIVE_STREAM;
    }
}
