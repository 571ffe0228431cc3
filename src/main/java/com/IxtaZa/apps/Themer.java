package com.IxtaZa.apps;

import android.content.Context;

/** Resolves a look by name to the action bar colour it uses (colour resource "theme_" + name). */
final class Themer {
    
    /** The ARGB colour of the named look. */
    int resolve(Context context, String name) {
        int colorId = context.getResources().getIdentifier("theme_" + name, "color", context.getPackageName());
        if (colorId == 0) {
            throw new IllegalArgumentException("No look named " + name);
        }
        return context.getResources().getColor(colorId);
    }
}
