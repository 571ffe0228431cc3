package com.IxtaZa.apps;

/** Play order of a playlist. With SHUFFLE the playlist's items themselves are in shuffled order. */
public enum ShuffleMode {
    SEQUENTIAL,
    SHUFFLE
}
