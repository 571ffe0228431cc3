package com.IxtaZa.apps;

/** Why a playlist moves on: the user's prev and next buttons, or a track that finished. */
public enum AdvanceMode {
    MANUAL,
    AUTOMATIC
}
