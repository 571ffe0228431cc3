package com.IxtaZa.apps;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Stand-in for an ad network SDK, which is not rebuilt. Like NoAdNetwork it never creates, shows
 * or attaches anything and reports 0 for both its ids.
 */
public class PrimaryAdNetwork extends AdNetwork {
    
    @Override
    public View createView(LayoutInflater inflater) {
        return null;
    }
    
    @Override
    protected boolean isReady() {
        return false;
    }
    
    @Override
    public boolean initialize(Activity activity) {
        return false;
    }
    
    @Override
    public boolean show(Activity activity, ViewGroup container, AdOptions options) {
        return false;
    }
    
    @Override
    protected boolean attach(View container) {
        return false;
    }
    
    @Override
    protected int getContainerId() {
        return 0;
    }
    
    @Override
    protected int getNetworkId() {
        return 0;
    }
}
