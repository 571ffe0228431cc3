/*
 * Drives playback through the launched activity and the AudioService instance that Host binds it
 * to, with every track reported as Host.TRACK_MILLIS long. setUp launches, waits until the list
 * has its three rows, then registers a receiver that collects the service's state, position and
 * error broadcasts into received, which states() and last() read back. Each test acts only through
 * tap, click or advance, and each of these ends with host.settle(), so started services and queued
 * main-looper work have run before any assertion. Playback time moves only when advance idles the
 * main looper for a duration, so track ends, scheduled errors and blink ticks all come from
 * advance.
 */
package com.IxtaZa.apps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Playback through Audio43928 bound to the real AudioService. */
@RunWith(RobolectricTestRunner.class)
public class PlaybackTest {
    /**
     * Prefix shared by the three actions the receiver listens for; states() matches on the suffix
     * and last() on the full action.
     */
    private static final String BROADCAST = "com.IxtaZa.apps.broadcast.";

    private Host host;
    private Audio43928 activity;
    private AudioService service;
    /**
     * Every matching broadcast in arrival order since setUp, so earlier launch traffic is not in
     * it.
     */
    private final List<Intent> received = new ArrayList<Intent>();

    @Before
    public void setUp() {
        host = new Host();
        activity = host.launch();
        // Loading happens in the background, so launch alone may leave the list empty; the tests
        // address rows 0 to 2, hence the exact count of three.
        host.until(() -> activity.getListAdapter() != null && activity.getListAdapter().getCount() == 3);
        service = host.service(AudioService.class);
        IntentFilter filter = new IntentFilter(BROADCAST + "STATE_CHANGED");
        filter.addAction(BROADCAST + "POSITION_CHANGED");
        filter.addAction(BROADCAST + "ERROR");
        // Filter categories must cover every category an intent carries, so broadcasts sent with
        // the default category match only because it is added here.
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        host.app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                received.add(intent);
            }
        }, filter);
    }

    @Test
    public void tappingARowPlaysItAndShowsItsTimes() {
        tap(0);
        // Exactly these two states, so any extra STATE_CHANGED after the tap fails the test.
        assertEquals(Arrays.asList("Preparing", "Playing"), states());
        assertEquals(title(0), text(R.id.track_title));
        assertEquals(View.GONE, activity.findViewById(R.id.play).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.pause).getVisibility());
        // The seek bar's range is the track length in milliseconds, so 2000 shows as "0:02" total
        // and, after advancing 1000 ms, "0:01" current.
        assertEquals(Host.TRACK_MILLIS, activity.seekBar.getMax());
        assertEquals("0:02", text(R.id.time_total));
        advance(1000);
        assertEquals("0:01", text(R.id.time_current));
    }

    @Test
    public void pauseKeepsThePositionAndBlinksPlayResumesStopResets() {
        tap(0);
        advance(1000);
        click(R.id.pause);
        assertTrue(service.isPaused());
        // Read once paused; assertBlinks advances two blink intervals, and the unchanged position
        // afterwards shows that paused time does not run.
        int position = service.getPosition();
        assertTrue(position >= 1000);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.play).getVisibility());
        assertBlinks();
        assertEquals(position, service.getPosition());

        click(R.id.play);
        assertTrue(service.isPlaying());
        assertSame(activity.playlist.getItem(0), service.getCurrentItem());
        // At least the paused position, since resuming continues from it rather than restarting
        // the track.
        assertTrue(service.getPosition() >= position);
        // The blink may have left the time hidden, so resuming must make it visible again.
        assertEquals(View.VISIBLE, activity.currentTimeView.getVisibility());

        click(R.id.stop);
        assertEquals(PlayerState.Stopped, service.getState());
        assertEquals(0, activity.seekBar.getProgress());
        assertEquals("0:00", text(R.id.time_current));
        assertEquals("", text(R.id.track_title));
    }

    @Test
    public void nextAndPrevPlayTheNeighbouringTrack() {
        tap(0);
        click(R.id.next);
        assertPlaying(1);
        click(R.id.prev);
        assertPlaying(0);
    }

    @Test
    public void draggingTheSeekBarSeeks() {
        tap(0);
        SeekBar bar = activity.seekBar;
        // Calls the listener as a user drag would (fromUser true) to 1500 ms; 1500 ms shows as
        // "0:01" because format drops partial seconds.
        shadowOf(bar).getOnSeekBarChangeListener().onProgressChanged(bar, 1500, true);
        host.settle();
        Intent moved = last("POSITION_CHANGED");
        assertEquals(1500, moved.getIntExtra("com.IxtaZa.apps.extra.SEEK_POSITION", -1));
        assertEquals(1500, service.getPosition());
        assertEquals("0:01", text(R.id.time_current));
    }

    @Test
    public void aFinishedTrackIsFollowedByTheNextAndTheLastStops() {
        // Row 1 of three: one track length later row 2 plays, and after another the list ends with
        // repeat off, so the service stops and the time resets.
        tap(1);
        advance(Host.TRACK_MILLIS);
        assertPlaying(2);
        advance(Host.TRACK_MILLIS);
        assertEquals(PlayerState.Stopped, service.getState());
        assertEquals("0:00", text(R.id.time_current));
    }

    @Test
    public void repeatAndShuffleDecideWhatFollows() {
        // The repeat indicator cycles ONE_TRACK, ALL_TRACKS, OFF from OFF. With ONE_TRACK the
        // finished row 0 starts again, so the position is back under 1000 ms.
        click(R.id.indicator_repeat_box); // ONE_TRACK
        tap(0);
        advance(Host.TRACK_MILLIS);
        assertPlaying(0);
        assertTrue(service.getPosition() < 1000);

        click(R.id.indicator_repeat_box); // ALL_TRACKS
        // With ALL_TRACKS the last row wraps to row 0 when it finishes.
        tap(2);
        advance(Host.TRACK_MILLIS);
        assertPlaying(0);

        click(R.id.indicator_shuffle_box);
        assertEquals(ShuffleMode.SHUFFLE, service.getShuffleMode());
        // Rows are read from activity.playlist, which now holds the shuffled order, so "next"
        // means the next row as shown; ALL_TRACKS is still on, so after row 2 it wraps to row 0.
        tap(1);
        advance(Host.TRACK_MILLIS);
        assertPlaying(2);
        advance(Host.TRACK_MILLIS);
        assertPlaying(0);
    }

    @Test
    public void aTrackThatCannotBeOpenedShowsTheError() {
        // Makes opening row 2's source throw, which must end in Stopped with an ERROR broadcast
        // whose message names the track and is shown in the title view.
        ShadowMediaPlayer.addException(DataSource.toDataSource(activity.playlist.getItem(2).getUri()),
                new IOException("refused"));
        tap(2);
        assertEquals(PlayerState.Stopped, service.getState());
        String message = last("ERROR").getStringExtra("com.IxtaZa.apps.extra.ERROR_MESSAGE");
        assertTrue(message.contains(title(2)));
        assertEquals(message, text(R.id.track_title));
    }

    @Test
    public void anErrorWhilePlayingStopsAndKeepsTheMessage() {
        ShadowMediaPlayer.MediaInfo info = new ShadowMediaPlayer.MediaInfo(Host.TRACK_MILLIS, 0);
        // Overrides the default media info for row 2 only, raising an error (what 1, extra 0) 500
        // ms into playback.
        info.scheduleErrorAtOffset(500, 1, 0);
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(activity.playlist.getItem(2).getUri()), info);
        tap(2);
        advance(500);
        assertEquals(PlayerState.Stopped, service.getState());
        assertEquals(last("ERROR").getStringExtra("com.IxtaZa.apps.extra.ERROR_MESSAGE"), text(R.id.track_title));
    }

    @Test
    public void comingBackShowsTheServiceState() {
        tap(0);
        advance(1000);
        // The activity is stopped before the service is paused, so it sees the pause only through
        // the state it reads when it reconnects on restart and resume.
        host.controller.stop();
        host.settle();
        // Paused while the screen is away, so only the new connection can tell it.
        host.app.startService(new Intent(service.getPauseAction(), null, host.app, AudioService.class));
        host.settle();
        host.controller.restart().resume();
        host.settle();
        assertTrue(activity.isPlayingPlaylist());
        assertEquals(0, activity.playlist.getCurrentIndex());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.play).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.pause).getVisibility());
        assertEquals(title(0), text(R.id.track_title));
        assertEquals(service.getPosition(), activity.seekBar.getProgress());
        assertEquals(TimeFormatter.format(service.getPosition()), text(R.id.time_current));
        assertBlinks();
    }

    @Test
    public void timesShowAsMinutesAndSeconds() {
        // Negative values show as zero, partial seconds are dropped (999 ms is "0:00"), and
        // minutes do not roll into hours: 3700000 ms is 3700 s, which is 61 min 40 s.
        assertEquals("0:00", TimeFormatter.format(-1));
        assertEquals("0:00", TimeFormatter.format(999));
        assertEquals("0:59", TimeFormatter.format(59999));
        assertEquals("1:01", TimeFormatter.format(61000));
        assertEquals("61:40", TimeFormatter.format(3700000));
    }

    private void tap(int row) {
        shadowOf(activity.getListView()).performItemClick(row);
        host.settle();
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
        host.settle();
    }

    private void advance(long millis) {
        // Moves the looper clock forward, running delayed posts that fall due in that span; this
        // is how the tests move playback time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
        host.settle();
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private String title(int row) {
        return activity.playlist.getItem(row).getTitle();
    }

    private void assertPlaying(int row) {
        // Same item object, not just an equal one, so the service and the activity share the
        // playlist's items.
        assertSame(activity.playlist.getItem(row), service.getCurrentItem());
        assertTrue(service.isPlaying());
        assertEquals(title(row), text(R.id.track_title));
    }

    /** The current time flips between hidden and shown every blink interval. */
    private void assertBlinks() {
        View time = activity.findViewById(R.id.time_current);
        advance(activity.blinkTimer.interval);
        int first = time.getVisibility();
        advance(activity.blinkTimer.interval);
        assertNotEquals(first, time.getVisibility());
    }

    /**
     * The STATE extra of each STATE_CHANGED broadcast, in the order received.
     */
    private List<String> states() {
        List<String> states = new ArrayList<String>();
        for (Intent intent : received) {
            if (intent.getAction().endsWith("STATE_CHANGED")) {
                states.add(intent.getStringExtra("com.IxtaZa.apps.extra.STATE"));
            }
        }
        return states;
    }

    /**
     * Keeps overwriting found so it ends on the latest match; fails the test, naming the action,
     * if none arrived.
     */
    private Intent last(String name) {
        Intent found = null;
        for (Intent intent : received) {
            if (intent.getAction().equals(BROADCAST + name)) {
                found = intent;
            }
        }
        assertTrue(name + " broadcast", found != null);
        return found;
    }
}
