/*
 * Tests how the playlist is expanded from bundled tracks, saved, reloaded, reordered and advanced,
 * both as seen through the activity's list and options menu and by driving
 * Audio43928_PlaylistManager and Playlist directly. Most tests start with host.launch(), which
 * accepts the agreement and settles, so the first expansion has finished before the list is read.
 * rows() settles before reading the list's children, and markedRow() reuses it to find the bold,
 * current row. Menu items come from a menu built once per activity as the window builds it, and
 * relaunch drops that menu together with the old activity. The last two tests build small
 * playlists by hand to check advancing rules and JSON save and load without any screen.
 */
package com.IxtaZa.apps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Typeface;
import android.text.format.DateUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.internal.view.menu.MenuBuilder;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PlaylistTest {
    /**
     * Name of the saved playlist in the app's files directory; its modification time decides
     * whether a later launch reloads it or expands again.
     */
    private static final String FILE = "Audio43928_playlist.json";
    private static final String ACTION = "com.IxtaZa.apps.Audio43928.PlaylistManager.action.";
    /**
     * JUnit makes a new test instance for each test, so each test gets its own Host and services.
     */
    private final Host host = new Host();
    private Audio43928 activity;
    private Menu menu;

    /** The titles of the rows the list shows; markedRow: the bold one, or -1. */
    private List<String> rows() {
        // Settling first lets any pending load or save finish, so the children reflect the
        // playlist as it now stands.
        host.settle();
        ListView list = activity.getListView();
        List<String> titles = new ArrayList<String>();
        for (int i = 0; i < list.getChildCount(); i++) {
            titles.add(title(i).getText().toString());
        }
        return titles;
    }

    private TextView title(int row) {
        return (TextView) activity.getListView().getChildAt(row).findViewById(R.id.row_title);
    }

    private int markedRow() {
        List<String> titles = rows();
        // The last bold row wins; -1 if no row is bold.
        int marked = -1;
        for (int i = 0; i < titles.size(); i++) {
            Typeface face = title(i).getTypeface();
            if (face != null && (face.getStyle() & Typeface.BOLD) != 0) {
                marked = i;
            }
        }
        return marked;
    }

    private List<String> bundled() {
        // The bundled titles in resource order, which is what a fresh unshuffled expansion shows.
        return Arrays.asList(activity.getResources().getStringArray(R.array.Audio43928_track_titles));
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
        host.settle();
    }

    /** The options menu as the window builds it. */
    private MenuItem menuItem(int id) {
        // Built once and reused so onPreparePanel acts on the same items; relaunch clears it
        // because it belongs to the old activity.
        if (menu == null) {
            menu = new MenuBuilder(activity);
            activity.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu);
        }
        // Prepared before every lookup so checked states and visibility follow the current modes.
        activity.onPreparePanel(Window.FEATURE_OPTIONS_PANEL, null, menu);
        return menu.findItem(id);
    }

    private void select(int id) {
        activity.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, menuItem(id));
        host.settle();
    }

    private void relaunch() {
        // Stopping queues the save and settling runs it, so the next launch reads what was just
        // written.
        host.controller.pause().stop();
        host.settle();
        menu = null;
        activity = host.launch();
    }

    private int icon(int id) {
        // The resource id the indicator's drawable was made from, which tells on, off and repeat
        // icons apart.
        return shadowOf(((ImageView) activity.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    private String nextStartedAction() {
        // Peeks rather than takes, so the queued start still runs at the next settle.
        return shadowOf(host.app).peekNextStartedService().getAction();
    }

    private Playlist playlist(String... uris) {
        List<AudioItem> items = new ArrayList<AudioItem>();
        for (String uri : uris) {
            items.add(new AudioItem(uri, uri, "", TrackType.ASSET));
        }
        // Built with a path so the manager has somewhere to save; items are set afterwards and
        // keep the given order.
        Playlist playlist = new PlaylistBuilder(host.app).setPath("p").build();
        playlist.setItems(items);
        return playlist;
    }

    @Test
    public void firstLaunchExpandsTheBundledTracksAndSavesThem() {
        activity = host.launch();
        assertEquals(bundled(), rows());
        // Both the rows and the saved file come from this one launch, so expansion saves at once.
        assertTrue(activity.getFileStreamPath(FILE).exists());
    }

    @Test
    public void secondLaunchShowsTheSavedPlaylistUnlessADayOld() throws Exception {
        activity = host.launch();
        host.controller.pause().stop();
        host.settle();
        File file = activity.getFileStreamPath(FILE);
        // Changes the first saved title so that "Saved title" on the next launch proves the rows
        // came from the file, not from a new expansion.
        JSONObject json = new JSONObject(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
        json.getJSONArray("tracks").getJSONObject(0).put("title", "Saved title");
        Files.write(file.toPath(), json.toString().getBytes(StandardCharsets.UTF_8));

        activity = host.launch();
        assertEquals("Saved title", rows().get(0));

        host.controller.pause().stop();
        host.settle();
        // A day plus a minute old is past the maximum age, so this launch expands again and shows
        // the bundled titles.
        assertTrue(file.setLastModified(System.currentTimeMillis() - DateUtils.DAY_IN_MILLIS - 60000));
        activity = host.launch();
        assertEquals(bundled(), rows());
    }

    @Test
    public void refreshExpandsAgainBehindTheSpinner() {
        activity = host.launch();
        Playlist before = activity.playlist;
        MenuItem refresh = menuItem(R.id.refresh);
        // While the expansion runs, the refresh item shows a spinner as its action view; settling
        // removes it and installs a new playlist object.
        activity.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, refresh);
        assertNotNull(refresh.getActionView());
        host.settle();
        assertNull(refresh.getActionView());
        assertNotSame(before, activity.playlist);
        assertEquals(bundled(), rows());

        // A failed expansion (no such array) takes the spinner down and keeps the list.
        before = activity.playlist;
        activity.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, refresh);
        Intent expand = shadowOf(host.app).getNextStartedService();
        // Resource id 0 names no array, so the expansion fails; the start is run directly so the
        // altered intent is the one used.
        expand.putExtra("com.IxtaZa.apps.PlaylistManager.extra.FILES_RES_ID", 0);
        host.service(Audio43928_PlaylistManager.class).onStartCommand(expand, 0, 1000);
        host.settle();
        assertNull(refresh.getActionView());
        assertSame(before, activity.playlist);
    }

    @Test
    public void stopSavesAndRestartExpandsOrReloadsKeepingTheScrollPosition() {
        activity = host.launch();
        ListView list = activity.getListView();
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) list.getLayoutParams();
        // A 60 px fixed height keeps all rows from fitting, so selecting row 2 leaves a first
        // visible position above zero.
        params.weight = 0;
        params.height = 60;
        list.setLayoutParams(params);
        list.setSelection(2);
        host.settle();
        int scrolled = list.getFirstVisiblePosition();
        assertTrue(scrolled > 0);

        // Restarted before the save has run: the status is still EXPANDED.
        host.controller.pause().stop();
        // Stopping queues SAVE; taking it off the queue keeps it from running before the restart.
        Intent save = shadowOf(host.app).getNextStartedService();
        assertEquals(ACTION + "SAVE", save.getAction());
        Playlist before = activity.playlist;
        host.controller.restart();
        assertEquals(ACTION + "EXPAND", nextStartedAction());
        // The save runs only after EXPAND is queued, and resuming then installs a new playlist
        // object.
        host.service(Audio43928_PlaylistManager.class).onStartCommand(save, 0, 1000);
        host.controller.start().resume();
        host.settle();
        assertNotSame(before, activity.playlist);

        host.controller.pause().stop();
        host.settle();
        // Scrolled back only after the save has run, so on the next restart the list must return
        // to the saved position, not to 0.
        list.setSelection(0);
        host.settle();
        host.controller.restart();
        // With the save finished, the restart asks for a load instead of an expansion.
        assertEquals(ACTION + "LOAD", nextStartedAction());
        host.controller.start().resume();
        host.settle();
        assertEquals(scrolled, list.getFirstVisiblePosition());
    }

    @Test
    public void shuffleIsToggledByTheIndicatorAndTheMenuAndKept() {
        activity = host.launch();
        click(R.id.indicator_shuffle_box);
        assertEquals("Shuffle is on.", ShadowToast.getTextOfLatestToast());
        assertEquals(R.drawable.ic_indicator_shuffle_on, icon(R.id.indicator_shuffle));
        assertNotEquals(bundled(), rows());
        // Shuffle changes the order but not the titles; with three titles the shuffled order must
        // differ from the bundled one.
        assertEquals(new HashSet<String>(bundled()), new HashSet<String>(rows()));

        int toasts = ShadowToast.shownToastCount();
        select(R.id.shuffle_mode_off);
        assertEquals(bundled(), rows());
        assertEquals(R.drawable.ic_indicator_shuffle_off, icon(R.id.indicator_shuffle));
        // Turning shuffle off from the menu must not toast, unlike the indicator.
        assertEquals(toasts, ShadowToast.shownToastCount());

        select(R.id.shuffle_mode_on);
        List<String> shuffled = rows();
        assertNotEquals(bundled(), shuffled);
        relaunch();
        assertEquals(R.drawable.ic_indicator_shuffle_on, icon(R.id.indicator_shuffle));
        // After a relaunch both the icon and the exact shuffled order come back.
        assertEquals(shuffled, rows());
    }

    @Test
    public void repeatCyclesByTheIndicatorIsSetByTheMenuAndKept() {
        activity = host.launch();
        // Parallel arrays: the i-th click must give the i-th toast, icon and mode, cycling from
        // OFF through ONE_TRACK and ALL_TRACKS back to OFF.
        int[] toasts = {R.string.repeating_current_song, R.string.repeating_all_songs, R.string.repeat_is_off};
        int[] icons = {R.drawable.ic_indicator_repeat_one, R.drawable.ic_indicator_repeat_all, R.drawable.ic_indicator_repeat_off};
        RepeatMode[] modes = {RepeatMode.ONE_TRACK, RepeatMode.ALL_TRACKS, RepeatMode.OFF};
        for (int i = 0; i < 3; i++) {
            click(R.id.indicator_repeat_box);
            assertEquals(activity.getString(toasts[i]), ShadowToast.getTextOfLatestToast());
            assertEquals(icons[i], icon(R.id.indicator_repeat));
            assertEquals(modes[i], activity.playlist.getRepeatMode());
        }
        select(R.id.repeat_mode_all);
        assertEquals(RepeatMode.ALL_TRACKS, activity.playlist.getRepeatMode());
        // The mode set from the menu must still be there after a relaunch.
        relaunch();
        assertEquals(R.drawable.ic_indicator_repeat_all, icon(R.id.indicator_repeat));
        assertEquals(RepeatMode.ALL_TRACKS, activity.playlist.getRepeatMode());
    }

    @Test
    public void prevAndNextMoveTheCurrentRowWrappingOnlyWithRepeatAll() {
        activity = host.launch();
        // Next with nothing current marks row 0 without starting playback, so the service stays
        // idle; prev on row 0 stays there while repeat is off.
        click(R.id.next);
        assertEquals(0, markedRow());
        assertTrue(host.service(AudioService.class).isIdle());
        click(R.id.prev);
        assertEquals(0, markedRow());
        select(R.id.repeat_mode_all);
        // With ALL_TRACKS, prev from row 0 wraps to row 2 and next from row 2 wraps back to 0.
        click(R.id.prev);
        assertEquals(2, markedRow());
        click(R.id.next);
        assertEquals(0, markedRow());

        // Built without Host.launch, so the agreement is never accepted and no playlist is loaded;
        // next must toast instead of moving.
        activity = Robolectric.buildActivity(Audio43928.class).setup().get();
        activity.findViewById(R.id.next).performClick();
        assertEquals(activity.getString(R.string.error_no_playlist), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void finishedTracksAndButtonsAdvanceAsTheRepeatModeSays() {
        Playlist p = playlist("a", "b");
        // Two items with index 1 current. Repeat OFF: neither advance moves. ONE_TRACK: an
        // automatic advance stays on 1 and returns true, a manual one returns false. ALL_TRACKS:
        // the automatic advance wraps 1 to 0, and previous wraps 0 to 1.
        p.setCurrentIndex(1);
        assertFalse(p.moveToNext(AdvanceMode.AUTOMATIC));
        assertFalse(p.moveToNext(AdvanceMode.MANUAL));
        assertEquals(1, p.getCurrentIndex());
        p.setRepeatMode(RepeatMode.ONE_TRACK);
        assertTrue(p.moveToNext(AdvanceMode.AUTOMATIC));
        assertEquals(1, p.getCurrentIndex());
        assertFalse(p.moveToNext(AdvanceMode.MANUAL));
        p.setRepeatMode(RepeatMode.ALL_TRACKS);
        assertTrue(p.moveToNext(AdvanceMode.AUTOMATIC));
        assertEquals(0, p.getCurrentIndex());
        assertTrue(p.moveToPrevious());
        assertEquals(1, p.getCurrentIndex());
    }

    @Test
    public void managerSavesAndLoadsThePlaylistAsJsonUpToADayOld() {
        // Driven without the activity: the playlist goes in and comes out through the manager's
        // static accessors.
        Audio43928_PlaylistManager manager = host.service(Audio43928_PlaylistManager.class);
        Playlist saved = playlist("a", "b", "c");
        saved.setRepeatMode(RepeatMode.ALL_TRACKS);
        saved.setCurrentIndex(1);
        saved.setShuffleMode(ShuffleMode.SHUFFLE);
        // Shuffled after choosing index 1, so the saved order and index are both shuffled ones.
        saved.shuffle();
        Audio43928_PlaylistManager.setPlaylist(saved);
        manager.onStartCommand(new Intent(ACTION + "SAVE"), 0, 1);

        File file = host.app.getFileStreamPath(FILE);
        long now = System.currentTimeMillis();
        // A day less a minute old is within the one-day maximum age, so the load succeeds.
        file.setLastModified(now - DateUtils.DAY_IN_MILLIS + 60000);
        Intent load = new Intent(ACTION + "LOAD").putExtra("com.IxtaZa.apps.PlaylistManager.extra.MAX_AGE_MILLISECS", DateUtils.DAY_IN_MILLIS);
        manager.onStartCommand(load, 0, 2);
        Playlist loaded = Audio43928_PlaylistManager.getPlaylist();
        assertNotSame(saved, loaded);
        assertTrue(loaded.hasSameOrder(saved));
        assertEquals(saved.getCurrentIndex(), loaded.getCurrentIndex());
        assertEquals(RepeatMode.ALL_TRACKS, loaded.getRepeatMode());
        assertEquals(ShuffleMode.SHUFFLE, loaded.getShuffleMode());
        // Going back to sequential restores a, b, c and keeps "b" current, so the loaded current
        // item follows the track rather than the shuffled index.
        loaded.setShuffleMode(ShuffleMode.SEQUENTIAL);
        assertTrue(loaded.hasSameOrder(playlist("a", "b", "c")));
        assertEquals("b", loaded.getCurrentItem().getUri());

        // A day plus a minute is past the maximum, so the load fails and its latest broadcast
        // reports that.
        file.setLastModified(now - DateUtils.DAY_IN_MILLIS - 60000);
        manager.onStartCommand(load, 0, 3);
        List<Intent> sent = shadowOf(host.app).getBroadcastIntents();
        assertEquals("com.IxtaZa.apps.Audio43928.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED",
                sent.get(sent.size() - 1).getAction());
    }
}
