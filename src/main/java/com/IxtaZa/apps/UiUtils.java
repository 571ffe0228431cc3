package com.IxtaZa.apps;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.ColorDrawable;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.MenuItem;

/** The screen's action bar and the items of default_options_menu. */
final class UiUtils {
    
    private UiUtils() {
    }
    
    /**
     * The theme the manifest gives the activity (or the app, for another context), 0 when it
     * names none.
     */
    static int getThemeId(Context context) {
        if (context instanceof Activity) {
            try {
                ActivityInfo info = context.getPackageManager().getActivityInfo(((Activity) context).getComponentName(), 0);
                return info.getThemeResource();
            } catch (PackageManager.NameNotFoundException e) {
            }
        }
        return context.getApplicationInfo().theme;
    }
    
    /** Shows the title, the up arrow when asked, on the look's colour. */
    static void setupActionBar(ActionBar actionBar, boolean homeAsUp, int backgroundColor) {
        actionBar.setDisplayShowTitleEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(homeAsUp);
        actionBar.setBackgroundDrawable(new ColorDrawable(backgroundColor));
    }
    
    /** Puts the app's title in the bar. */
    static void applyTheme(ActionBar actionBar, int themeId) {
        actionBar.setTitle(getAppTitle(actionBar.getThemedContext(), themeId));
    }
    
    /** Applies the theme again, as each start does; a screen without an action bar has nothing to do. */
    static void updateActionBar(ActionBar actionBar, int themeId) {
        if (actionBar != null) {
            applyTheme(actionBar, themeId);
        }
    }
    
    /** The app's title; it is the same under every theme. */
    static String getAppTitle(Context context, int themeId) {
        return context.getString(R.string.app_name);
    }
    
    /** Opens the store page of the chosen item; false for an item this menu does not hold. */
    static boolean handleOptionsItem(Activity activity, MenuItem item) {
        switch (item.getItemId()) {
        case R.id.market_27005:
            MarketUtils.init(activity);
            new Market27005().runIntent(activity);
            return true;
        case R.id.market_29133:
            MarketUtils.init(activity);
            new Market29133().runIntent(activity);
            return true;
        default:
            return false;
        }
    }
}
