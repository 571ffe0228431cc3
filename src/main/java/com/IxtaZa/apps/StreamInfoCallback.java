package com.IxtaZa.apps;

/** Receives what a live stream's server reported; StreamInfo.empty() when it reported nothing. */
interface StreamInfoCallback {
    void onStreamInfo(StreamInfo info);
}
