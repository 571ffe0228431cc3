/*
 * Listens for the success and error broadcasts of SetRingtoneService on behalf of the activity
 * that registers it in onStart.
 */
package com.IxtaZa.apps;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class SetRingtoneReceiver extends BroadcastReceiver {
    /**
     * The activity that registered this receiver; unused by onReceive.
     */
    final Audio43928 activity;
    
    public SetRingtoneReceiver(Audio43928 activity) {
        this.activity = activity;
    }
    
    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // Both results are currently ignored.
        if ("com.IxtaZa.apps.SetRingtoneService.RINGTONE_SET".equals(action)) {
        } else if ("com.IxtaZa.apps.SetRingtoneService.ERROR".equals(action)) {
        }
    }
}
