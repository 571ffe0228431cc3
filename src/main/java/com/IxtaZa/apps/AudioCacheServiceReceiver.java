/*
 * Broadcast receiver for audio cache events that takes no action on any intent it receives.
 */
package com.IxtaZa.apps;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class AudioCacheServiceReceiver extends BroadcastReceiver {
    Audio43928 activity;
    
    @Override
    public void onReceive(Context context, Intent intent) {
        // Cache broadcasts currently need no handling.
    }    
}
