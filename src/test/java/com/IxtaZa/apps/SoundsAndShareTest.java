/*
 * Exercises Audio43928's context menu and share actions under Robolectric. setUp launches the
 * activity through Host and starts each test only once the playlist has rows. select fakes a
 * context-menu pick whose group id chooses the action and whose item id is the row position.
 * broadcasts and await count the intents the application has sent with a given action, which is
 * how the tests learn that the ringtone service finished. The tests check the copied file and
 * MediaStore row behind each new default sound, the toasted refusals and the ACTION_SEND text
 * built for sharing.
 */
package com.IxtaZa.apps;

import static android.media.RingtoneManager.TYPE_ALARM;
import static android.media.RingtoneManager.TYPE_NOTIFICATION;
import static android.media.RingtoneManager.TYPE_RINGTONE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore.Audio.Media;
import android.telephony.TelephonyManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Method;

@RunWith(RobolectricTestRunner.class)
public class SoundsAndShareTest {
    /**
     * Actions matched against every broadcast the application has recorded; counts build up over a
     * test and are never reset.
     */
    private static final String SET = "com.IxtaZa.apps.SetRingtoneService.RINGTONE_SET";
    private static final String ERROR = "com.IxtaZa.apps.SetRingtoneService.ERROR";
    private Host host;
    private Audio43928 activity;

    @Before
    public void setUp() {
        // Storage starts out mounted; refusalsAreToasted shows that unmounted storage makes a set
        // request be refused.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        host = new Host();
        activity = host.launch();
        host.until(() -> activity.playlist != null && activity.playlist.size() > 0);
    }

    private void select(int group, int position) {
        // The item id is the row position; the group id picks the action: 1 ringtone, 2
        // notification, 3 alarm, 4 share.
        RoboMenuItem item = new RoboMenuItem(position);
        item.setGroupId(group);
        assertTrue(activity.onContextItemSelected(item));
        host.settle();
    }

    private int broadcasts(String action) {
        int count = 0;
        // Counts all recorded broadcasts with the action, so after two successful sets the SET
        // count is 2.
        for (Intent intent : shadowOf(host.app).getBroadcastIntents()) {
            count += action.equals(intent.getAction()) ? 1 : 0;
        }
        return count;
    }

    private void await(String action, int count) {
        // Waits for an exact total, so callers pass the running count rather than 1 each time.
        host.until(() -> broadcasts(action) == count);
    }

    @Test
    public void setsEachSoundTypeAsTheDefault() throws Exception {
        int[] types = {TYPE_RINGTONE, TYPE_NOTIFICATION, TYPE_ALARM};
        String[] dirs = {Environment.DIRECTORY_RINGTONES, Environment.DIRECTORY_NOTIFICATIONS, Environment.DIRECTORY_ALARMS};
        String[] flags = {Media.IS_RINGTONE, Media.IS_NOTIFICATION, Media.IS_ALARM};
        AudioItem track = activity.playlist.getItem(0);
        // The asset's available() byte count is taken as the size the copied file must have.
        int size = activity.getAssets().open(activity.playlist.getFolder() + "/" + track.getUri()).available();
        // Index i uses group i+1 and entry i of each array; for example, i=1 expects the default
        // notification to sit in Notifications with only IS_NOTIFICATION set to 1.
        for (int i = 0; i < 3; i++) {
            select(i + 1, 0);
            await(SET, i + 1);
            Uri uri = RingtoneManager.getActualDefaultRingtoneUri(activity, types[i]);
            // Columns 0 and 1 are the path and title, and columns 2 to 4 are the three flags in
            // array order, hence getInt(j + 2).
            try (Cursor entry = activity.getContentResolver().query(uri, new String[] {Media.DATA, Media.TITLE, flags[0], flags[1], flags[2]}, null, null, null)) {
                assertTrue(entry.moveToFirst());
                File copy = new File(entry.getString(0));
                assertEquals(dirs[i], copy.getParentFile().getName());
                assertEquals(size, copy.length());
                assertEquals(track.getTitle(), entry.getString(1));
                for (int j = 0; j < 3; j++) {
                    assertEquals(i == j ? 1 : 0, entry.getInt(j + 2));
                }
            }
        }
        // Storage that cannot be written to: the service reports the failure.
        File blocked = new File(activity.getFilesDir(), "blocked");
        assertTrue(blocked.createNewFile());
        // The storage root is now a plain file, so nothing can be created beneath it and the copy
        // of row 1 fails.
        ShadowEnvironment.setExternalStorageDirectory(blocked.toPath());
        Uri before = RingtoneManager.getActualDefaultRingtoneUri(activity, TYPE_RINGTONE);
        select(1, 1);
        await(ERROR, 1);
        // A failed set leaves the earlier default ringtone in place.
        assertEquals(before, RingtoneManager.getActualDefaultRingtoneUri(activity, TYPE_RINGTONE));
    }

    @Test
    public void refusalsAreToasted() {
        int live = 0;
        // Finds the first live-stream row; the loop has no bound, so the test relies on the
        // playlist holding one.
        while (!activity.playlist.getItem(live).getType().isLiveStream()) {
            live++;
        }
        select(1, live);
        assertEquals(activity.getString(R.string.unable_to_set_live_stream, activity.getString(R.string.ringtone)),
                ShadowToast.getTextOfLatestToast());

        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
        select(2, 0);
        assertEquals(activity.getString(R.string.unable_to_set_no_external_storage, activity.getString(R.string.notification_sound)),
                ShadowToast.getTextOfLatestToast());

        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // With no phone radio, a ringtone request is refused before SetRingtoneService starts, yet
        // a notification request still succeeds; it is the first SET broadcast in this test.
        shadowOf((TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE)).setPhoneType(TelephonyManager.PHONE_TYPE_NONE);
        select(1, 0);
        assertEquals(activity.getString(R.string.unable_to_set_ringtone_on_wifi), ShadowToast.getTextOfLatestToast());
        assertFalse(host.services.containsKey(SetRingtoneService.class));
        select(2, 0);
        await(SET, 1);
    }

    @Test
    public void contextMenuSharesTheRow() {
        // Group 4 shares the chosen row (row 1), not the current track.
        select(4, 1);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, intent.getAction());
        assertEquals("text/plain", intent.getType());
        assertEquals(activity.getString(R.string.listening_to, activity.playlist.getItem(1).getTitle()),
                intent.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void actionBarAndOptionsMenuShareTheCurrentTrack() throws Exception {
        // Rebuilding the options menu after changing the current index is what makes the share
        // text follow track 1.
        activity.playlist.setCurrentIndex(1);
        activity.invalidateOptionsMenu();
        host.settle();
        String text = activity.getString(R.string.listening_to, activity.playlist.getItem(1).getTitle());
        // The provider's chooser model, kept by ActionBarSherlock under the share-history file name.
        Method get = Class.forName("com.actionbarsherlock.widget.ActivityChooserModel").getMethod("get", Context.class, String.class);
        get.setAccessible(true);
        // Fetching the model by the same file name returns the intent the action bar's provider
        // holds.
        Object model = get.invoke(null, activity, "share_history.xml");
        Method getIntent = model.getClass().getMethod("getIntent");
        getIntent.setAccessible(true);
        assertEquals(text, ((Intent) getIntent.invoke(model)).getStringExtra(Intent.EXTRA_TEXT));

        // The options-menu share item starts ACTION_SEND with the same text.
        assertTrue(shadowOf(activity).clickMenuItem(R.id.share));
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, intent.getAction());
        assertEquals(text, intent.getStringExtra(Intent.EXTRA_TEXT));
    }
}
