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
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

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
        ColorDrawable background = ReflectionHelpers.getField(bar, "mBackground");
        assertEquals(activity.getResources().getColor(R.color.theme_classic), background.getColor());
        ImageView image = (ImageView) activity.findViewById(R.id.background_image);
        assertEquals(R.drawable.audio43928_background_image, shadowOf(image.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void agreementShownUntilAcceptedAndDeclineCloses() {
        Activity first = Robolectric.buildActivity(Audio43928.class).setup().get();
        AlertDialog eula = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(eula.isShowing());
        eula.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(first.isFinishing());

        Robolectric.buildActivity(Audio43928.class).setup();
        eula = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(eula != null && eula.isShowing());
        eula.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        int shown = ShadowDialog.getShownDialogs().size();
        assertFalse(host.launch().isFinishing());
        assertEquals(shown, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void storeItemsOpenMarketOrWebLink() {
        Audio43928 activity = host.launch();
        shadowOf(host.app).checkActivities(true);
        String market = "market://" + activity.getString(R.string.Market27005_sublink);
        ResolveInfo store = new ResolveInfo();
        store.activityInfo = new ActivityInfo();
        store.activityInfo.packageName = "store";
        store.activityInfo.name = "Store";
        shadowOf(host.app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(market)), store);
        String web = "http://play.google.com/store/apps/" + activity.getString(R.string.Market29133_sublink);
        shadowOf(host.app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(web)), store);

        assertTrue(shadowOf(activity).clickMenuItem(R.id.market_27005));
        assertEquals(market, shadowOf(host.app).getNextStartedActivity().getDataString());
        assertTrue(shadowOf(activity).clickMenuItem(R.id.market_29133));
        assertEquals(web, shadowOf(host.app).getNextStartedActivity().getDataString());

        MarketUtils.market = "amazon";
        try {
            shadowOf(activity).clickMenuItem(R.id.market_29133);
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
        new AdFallbackManager().requestNextFallback(list);
        assertNull(ReflectionHelpers.getStaticField(AdFallbackManager.class, "leadBoltNetwork"));
        assertEquals(children, list.getChildCount());
    }

    @Test
    public void gotoCurrentTrackToastsAndStopStopsService() {
        Audio43928 activity = host.launch();
        assertTrue(shadowOf(activity).clickMenuItem(R.id.goto_current_track));
        assertEquals(activity.getString(R.string.no_current_track), ShadowToast.getTextOfLatestToast());
        assertTrue(shadowOf(activity).clickMenuItem(R.id.stop));
        Intent stop = shadowOf(host.app).getNextStartedService();
        assertEquals(host.service(AudioService.class).getStopAction(), stop.getAction());
    }
}
