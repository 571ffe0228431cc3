package com.IxtaZa.apps;

import android.view.View;

/**
 * Stand-in helper of the ad network SDKs, which are not rebuilt: finds an ad container under a
 * view.
 */
final class ViewFinder {
    
    private ViewFinder() {
    }
    
    static View find(View view, int id) {
        return view.findViewById(id);
    }
}
