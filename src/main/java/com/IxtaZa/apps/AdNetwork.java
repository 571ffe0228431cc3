package com.IxtaZa.apps;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Stand-in for the base class of an ad network SDK, which is not rebuilt. It holds what
 * AdFallbackManager sets and calls; the lifecycle callbacks do nothing.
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
    
    public abstract View createView(LayoutInflater inflater);
    
    protected abstract boolean isReady();
    
    public abstract boolean initialize(Activity activity);
    
    public abstract boolean show(Activity activity, ViewGroup container, AdOptions options);
    
    protected abstract boolean attach(View container);
    
    protected abstract int getContainerId();
    
    protected abstract int getNetworkId();
}
