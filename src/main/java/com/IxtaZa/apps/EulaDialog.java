package com.IxtaZa.apps;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * The licence agreement. Accepting it is kept in the app's preferences; declining it, or backing
 * out of it, closes the screen.
 */
final class EulaDialog {
    
    private static final String PREFS_NAME = "eula";
    
    private static final String KEY_ACCEPTED = "accepted";
    
    private EulaDialog() {
    }
    
    static boolean isAccepted(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).getBoolean(KEY_ACCEPTED, false);
    }
    
    static Dialog create(final Activity activity) {
        AlertDialog dialog = new AlertDialog.Builder(activity)
        .setTitle(R.string.eula_title)
        .setMessage(R.string.eula_text)
        .setPositiveButton(R.string.eula_accept, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface d, int which) {
                activity.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit()
                .putBoolean(KEY_ACCEPTED, true)
                .commit();
            }
        })
        .setNegativeButton(R.string.eula_decline, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface d, int which) {
                activity.finish();
            }
        })
        // Back declines.
        .setOnCancelListener(new DialogInterface.OnCancelListener() {
            public void onCancel(DialogInterface d) {
                activity.finish();
            }
        })
        .create();
        // Only a choice closes it: a touch outside does nothing.
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }
}
