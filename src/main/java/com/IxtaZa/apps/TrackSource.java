package com.IxtaZa.apps;

/** Where a track's data comes from: the app's assets, the device, or the network. */
public enum TrackSource {
    ASSET,
    DEVICE,
    NETWORK;
    
    public boolean isLocal() {
        return this != NETWORK;
    }
}
