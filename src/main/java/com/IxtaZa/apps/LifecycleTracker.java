package com.IxtaZa.apps;

import android.app.Activity;

/**
 * The screen's lifecycle hooks. Start, resume and pause are handed on to the ad networks through
 * AdFallbackManager; the other steps need nothing.
 */
final class LifecycleTracker {
    
    private LifecycleTracker() {
    }
    
    static void created(Activity activity) {
    }
    
    static void started(Activity activity) {
        AdFallbackManager.dispatchStart(activity);
    }
    
    static void resumed(Activity activity) {
        AdFallbackManager.dispatchResume(activity);
    }
    
    static void beforePause() {
    }
    
    static void paused(Activity activity) {
        AdFallbackManager.dispatchPause(activity);
    }
    
    static void stopped() {
    }
    
    static void restarted() {
    }
    
    static void destroyed(Activity activity) {
    }
    
    static void backPressed(Activity activity) {
    }
}
