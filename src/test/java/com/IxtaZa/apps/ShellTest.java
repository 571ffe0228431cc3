/*
 * Tests the shell around the player: the action bar and background image, the agreement dialog,
 * store links in the options menu, lifecycle calls reaching the ad network, the ad fallback, and
 * the menu's current-track and stop items. Each test gets its own Host, and most launch through it
 * so the agreement is already accepted. The agreement test instead builds activities directly so
 * the dialog stays up. Static fields that one test sets, MarketUtils.market and the primary ad
 * network, are restored in finally blocks so later tests start without them.
 */
package com.IxtaZa.apps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Looper;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ListView;

import com.android.internal.view.menu.MenuBuilder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ShellTest {
    private final Host host = new Host();

    @Test
    public void actionBarShowsTitleAndBackgroundImage() {
        Audio43928 activity = host.launch();
        assertEquals(activity.getString(R.string.app_name), activity.getSupportActionBar().getTitle().toString());
        View bar = activity.getWindow().getDecorView().findViewById(
                Resources.getSystem().getIdentifier("action_bar_container", "id", "android"));
        // The container's background is read by reflection to compare its color with the theme
        // color.
        ColorDrawable background = ReflectionHelpers.getField(bar, "mBackground");
        assertEquals(activity.getResources().getColor(R.color.theme_classic), background.getColor());
        ImageView image = (ImageView) activity.findViewById(R.id.background_image);
        assertEquals(R.drawable.audio43928_background_image, shadowOf(image.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void agreementShownUntilAcceptedAndDeclineCloses() {
        // Built without Host.launch, so nothing accepts the agreement and it is still showing;
        // declining must finish the activity.
        Activity first = Robolectric.buildActivity(Audio43928.class).setup().get();
        AlertDialog eula = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(eula.isShowing());
        eula.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(first.isFinishing());

        // Declining did not record acceptance, so a second activity asks again.
        Robolectric.buildActivity(Audio43928.class).setup();
        eula = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(eula != null && eula.isShowing());
        eula.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // After acceptance, a launch must open no new dialog and must not finish.
        int shown = ShadowDialog.getShownDialogs().size();
        assertFalse(host.launch().isFinishing());
        assertEquals(shown, ShadowDialog.getShownDialogs().size());
    }

    /** Clicks the options menu item with that title, as the window builds the menu. */
    private static void clickTitled(Audio43928 activity, int titleId) {
        // A fresh menu from onCreatePanelMenu, searched by title; the click then goes through the
        // shadow by the item's id and fails if nothing is titled so.
        Menu menu = new MenuBuilder(activity);
        activity.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu);
        for (int i = 0; i < menu.size(); i++) {
            if (activity.getString(titleId).equals(String.valueOf(menu.getItem(i).getTitle()))) {
                assertTrue(shadowOf(activity).clickMenuItem(menu.getItem(i).getItemId()));
                return;
            }
        }
        throw new AssertionError("no item titled " + activity.getString(titleId));
    }

    @Test
    public void moreAppsOpensDeveloperPageAndRateOpensAppPage() {
        Audio43928 activity = host.launch();
        // Starting an activity that nothing resolves now throws, so only the two view intents
        // registered below can open.
        shadowOf(host.app).checkActivities(true);
        String developer = "market://developer?id=IxtaZa";
        ResolveInfo store = new ResolveInfo();
        store.activityInfo = new ActivityInfo();
        store.activityInfo.packageName = "store";
        store.activityInfo.name = "Store";
        shadowOf(host.app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(developer)), store);
        String appWeb = "http://play.google.com/store/apps/details?id=com.IxtaZa.apps";
        shadowOf(host.app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(appWeb)), store);

        // In the store for one, on the web (no store app takes market://details) for the other.
        clickTitled(activity, R.string.menu_more_apps);
        assertEquals(developer, shadowOf(host.app).getNextStartedActivity().getDataString());
        clickTitled(activity, R.string.menu_rate_app);
        assertEquals(appWeb, shadowOf(host.app).getNextStartedActivity().getDataString());

        // Amazon's store has no developer page to open.
        MarketUtils.market = "amazon";
        // Restored in finally so a failing click cannot leave the store setting behind for other
        // tests.
        try {
            clickTitled(activity, R.string.menu_more_apps);
        } finally {
            MarketUtils.market = null;
        }
        assertNull(shadowOf(host.app).getNextStartedActivity());
        assertEquals(activity.getString(R.string.unable_to_open_market_link), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void lifecycleReachesAdNetworksAndFallbackAttachesNothing() {
        Audio43928 activity = host.launch();
        final List<String> calls = new ArrayList<String>();
        // A stub network that records only these three calls; pause, stop, restart, resume must
        // reach it as pause, then start, then resume.
        ReflectionHelpers.setStaticField(AdFallbackManager.class, "primaryNetwork", new PrimaryAdNetwork() {
            @Override public void onStart(Activity a) { calls.add("start"); }
            @Override public void onResume(Activity a) { calls.add("resume"); }
            @Override public void onPause(Activity a) { calls.add("pause"); }
        });
        try {
            host.controller.pause().stop().restart().resume();
        } finally {
            ReflectionHelpers.setStaticField(AdFallbackManager.class, "primaryNetwork", null);
        }
        assertEquals("[pause, start, resume]", calls.toString());

        ListView list = activity.getListView();
        int children = list.getChildCount();
        // With no fallback network set, a request must attach nothing, leaving the child count
        // unchanged.
        new AdFallbackManager().requestNextFallback(list);
        assertNull(ReflectionHelpers.getStaticField(AdFallbackManager.class, "leadBoltNetwork"));
        assertEquals(children, list.getChildCount());
    }

    @Test
    public void gotoCurrentTrackToastsAndStopStopsService() {
        Audio43928 activity = host.launch();
        assertTrue(shadowOf(activity).clickMenuItem(R.id.goto_current_track));
        // Before any track has played there is no current track, so the item toasts instead of
        // scrolling.
        assertEquals(activity.getString(R.string.no_current_track), ShadowToast.getTextOfLatestToast());
        assertTrue(shadowOf(activity).clickMenuItem(R.id.stop));
        Intent stop = shadowOf(host.app).getNextStartedService();
        // The stop item works by starting AudioService with its stop action.
        assertEquals(host.service(AudioService.class).getStopAction(), stop.getAction());
    }
}
