package com.IxtaZa.apps;

/** How podcast tracks are played. */
enum PodcastMode {
    STREAM
}
