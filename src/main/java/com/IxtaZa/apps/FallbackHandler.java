package com.IxtaZa.apps;

import android.view.View;

/**
 * Stand-in for an ad network SDK's fallback callback, which is not rebuilt: what a network calls
 * when its ad shows (reset) or fails (ask for the next network under the given view).
 */
public interface FallbackHandler {
    
    void resetFallback();
    
    void requestNextFallback(View view);
}
