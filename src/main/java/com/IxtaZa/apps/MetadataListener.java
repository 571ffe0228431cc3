package com.IxtaZa.apps;

/** Receives the tags a metadata lookup found. */
interface MetadataListener {
    void onMetadata(TrackMetadata metadata);
}
