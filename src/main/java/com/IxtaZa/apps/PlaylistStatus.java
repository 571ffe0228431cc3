package com.IxtaZa.apps;

/** The playlist manager's state: what it is doing or what it last did. */
public enum PlaylistStatus {
    NONE,
    LOADING,
    LOADED,
    NOT_LOADED,
    EXPANDING,
    EXPANDED,
    SAVING,
    SAVED,
    ERROR_SAVING,
    ERROR_LOADING,
    ERROR_EXPANDING
}
