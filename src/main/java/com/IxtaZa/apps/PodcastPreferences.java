package com.IxtaZa.apps;

import android.content.Context;
import android.preference.PreferenceManager;

/** The podcast settings, kept in the default preferences. */
final class PodcastPreferences {
    
    private static final String KEY_MODE = "podcast_mode";
    
    private PodcastPreferences() {
    }
    
    /** The stored mode, STREAM when none or an unknown one is stored. */
    static PodcastMode getMode(Context context) {
        String name = PreferenceManager.getDefaultSharedPreferences(context).getString(KEY_MODE, null);
        if (name != null) {
            for (PodcastMode mode : PodcastMode.values()) {
                if (mode.name().equals(name)) {
                    return mode;
                }
            }
        }
        return PodcastMode.STREAM;
    }
}
