package com.IxtaZa.apps;

/** The states of AudioService's player, as broadcast in com.IxtaZa.apps.extra.STATE. */
public enum PlayerState {
    Preparing,
    Stopped,
    Playing,
    Paused
}
