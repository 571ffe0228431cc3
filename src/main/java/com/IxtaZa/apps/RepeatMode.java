package com.IxtaZa.apps;

/** What follows a finished track: see Playlist.moveToNext. */
public enum RepeatMode {
    OFF,
    ONE_TRACK,
    ALL_TRACKS
}
