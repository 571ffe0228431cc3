package com.IxtaZa.apps;

/** How a playlist is kept up to date. AUTOMATIC playlists are rebuilt by the playlist manager. */
public enum UpdateMode {
    AUTOMATIC
}
