package com.IxtaZa.apps;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Stand-in for the base class of an ad network SDK, which is not rebuilt. It holds what
 * AdFallbackManager sets and calls; nothing is ever created, shown or attached.
 */
public abstract class AdNetwork {
    
    FallbackHandler listener;
    
    boolean fallback;
    
    public void onStart(Activity activity) {
    }
    
    public void onResume(Activity activity) {
    }
    
    public void onPause(Activity activity) {
    }
    
    public View createView(LayoutInflater inflater) {
        return null;
    }
    
    protected boolean isReady() {
        return false;
    }
    
    public boolean initialize(Activity activity) {
        return false;
    }
    
    public boolean show(Activity activity, ViewGroup container, AdOptions options) {
        return false;
    }
    
    protected boolean attach(View container) {
        return false;
    }
    
    protected int getContainerId() {
        return 0;
    }
    
    protected int getNetworkId() {
        return 0;
    }
}
