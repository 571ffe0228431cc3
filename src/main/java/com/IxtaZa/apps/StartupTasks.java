package com.IxtaZa.apps;

import android.app.Activity;

/** Start-up hook run at the end of onCreate. */
final class StartupTasks {
    
    /** Dialog 0 of the screen: the agreement (EulaDialog). */
    static final int EULA_DIALOG = 0;
    
    private StartupTasks() {
    }
    
    /** Shows the agreement until it has been accepted. */
    static void run(Activity activity) {
        if (! EulaDialog.isAccepted(activity)) {
            activity.showDialog(EULA_DIALOG);
        }
    }
}
