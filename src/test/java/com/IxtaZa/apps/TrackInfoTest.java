/*
 * Tests the track-info dialog for bundled, missing, URI and live-stream tracks. Launch waits for
 * the playlist, sends AsyncTasks to a paused executor, and registers artist and year tags for the
 * first bundled asset. info removes dialog 2, picks the row and runs the queued lookup, then waits
 * for trackInfoShowing, so each call yields a freshly prepared result dialog. text and hidden read
 * a field from the dialog or check that it is GONE. The live-stream test serves server status from
 * a local HTTP server, and the last test walks through cancel, OK, back and two recreations.
 */
package com.IxtaZa.apps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.res.AssetFileDescriptor;
import android.media.MediaMetadataRetriever;
import android.os.AsyncTask;
import android.view.View;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.util.DataSource;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.Arrays;

/**
 * The context menu's "Track info" (group 6) for each kind of track. Lookups run when the
 * test runs the background executor. Robolectric's showDialog prepares a dialog only when it
 * creates it, and removeDialog only forgets it, where Android prepares it on every show, dismisses
 * it on removal and re-shows a managed dialog after a recreation: the tests allow for that.
 */
@RunWith(RobolectricTestRunner.class)
public class TrackInfoTest {
    /**
     * Expected multi-line dialog text is joined with the platform line separator.
     */
    private static final String NL = System.getProperty("line.separator");
    private Host host;
    private Audio43928 activity;
    /**
     * Tasks queued here run only when a test calls runAll, so the state between a selection and
     * its lookup result can be checked.
     */
    private final PausedExecutorService background = new PausedExecutorService();

    @Before
    public void launch() throws Exception {
        host = new Host();
        activity = host.launch();
        host.until(() -> activity.playlist != null && activity.playlist.size() > 0);
        // Installed after the playlist is present; from here on, AsyncTasks queue on background.
        ShadowPausedAsyncTask.overrideExecutor(background);
        // The device's tags for the first bundled asset, keyed by its offset in the package.
        DataSource.setFileDescriptorTransform((fd, offset) -> "asset@" + offset);
        AssetFileDescriptor afd = activity.getAssets().openFd(activity.playlist.getFolder() + "/"
                + activity.playlist.getItem(0).getUri());
        // Built from the asset's own descriptor, start offset and length, which the transform
        // turns into its key.
        DataSource asset = DataSource.toDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
        ShadowMediaMetadataRetriever.addMetadata(asset, MediaMetadataRetriever.METADATA_KEY_ARTIST, "Ann Artist");
        ShadowMediaMetadataRetriever.addMetadata(asset, MediaMetadataRetriever.METADATA_KEY_YEAR, "2001");
    }

    /**
     * Returns the newest dialog right after the pick: the progress dialog when a lookup is queued
     * (cancelOkBackAndRecreation cancels it as such).
     */
    private Dialog select(int position) {
        RoboMenuItem item = new RoboMenuItem(position);
        item.setGroupId(6);
        assertTrue(activity.onContextItemSelected(item));
        return ShadowDialog.getLatestDialog();
    }

    private Dialog info(int position) {
        // Removing dialog 2 first makes the next show create it, and so prepare it, with this
        // lookup's result.
        activity.removeDialog(2);
        select(position);
        background.runAll();
        host.until(() -> activity.trackInfoShowing);
        return ShadowDialog.getLatestDialog();
    }

    private static String text(Dialog dialog, int id) {
        TextView view = (TextView) dialog.findViewById(id);
        // Null stands for a hidden field, so an assertion can tell a hidden field from one showing
        // empty text.
        return view.getVisibility() == View.VISIBLE ? view.getText().toString() : null;
    }

    private static boolean hidden(Dialog dialog, int... ids) {
        for (int id : ids) {
            // Only GONE counts as hidden; an INVISIBLE view makes this return false.
            if (dialog.findViewById(id).getVisibility() != View.GONE) {
                return false;
            }
        }
        return true;
    }

    private void useItems(AudioItem... items) {
        activity.playlist.setItems(Arrays.asList(items));
    }

    @Test
    public void assetShowsItsTagsAndDescription() {
        AudioItem item = activity.playlist.getItem(0);
        Dialog dialog = info(0);
        assertEquals(item.getTitle(), text(dialog, R.id.title_text));
        assertEquals("Ann Artist", text(dialog, R.id.artist_text));
        assertEquals("2001", text(dialog, R.id.year_text));
        // A non-empty description makes the next check prove the text really appears.
        assertTrue(item.getDescription().length() > 0);
        assertEquals(item.getDescription(), text(dialog, R.id.description_text));
        assertTrue(hidden(dialog, R.id.album_heading, R.id.album_line, R.id.album_text,
                R.id.shoutcast_heading, R.id.shoutcast_line, R.id.shoutcast_text));
    }

    @Test
    public void uriTrackShowsItsTags() {
        String uri = "http://localhost/tone.ogg";
        // Tags are keyed by the URI string; with no ARTIST tag, the ALBUMARTIST value "Band" is
        // what the artist field shows.
        ShadowMediaMetadataRetriever.addMetadata(uri, MediaMetadataRetriever.METADATA_KEY_ALBUMARTIST, "Band");
        ShadowMediaMetadataRetriever.addMetadata(uri, MediaMetadataRetriever.METADATA_KEY_ALBUM, "Tones");
        useItems(new AudioItem(uri, "Web Tone", "From the web.", TrackType.URI));
        Dialog dialog = info(0);
        assertEquals("Web Tone", text(dialog, R.id.title_text));
        assertEquals("Band", text(dialog, R.id.artist_text));
        assertEquals("Tones", text(dialog, R.id.album_text));
        assertEquals("From the web.", text(dialog, R.id.description_text));
        // No YEAR tag was given, so all three year views are GONE.
        assertTrue(hidden(dialog, R.id.year_heading, R.id.year_line, R.id.year_text));
    }

    @Test
    public void liveStreamShowsServerStatusOrTitleOnly() throws Exception {
        // Port 0 lets the system pick a free loopback port; the item's URI ends in "/" and the
        // server answers only /7.html.
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/7.html", exchange -> {
            // As the assertions read it: 3 current, 1 online, 5 peak, 32 max, 2 with current
            // listeners, 128 bitrate, and everything after the sixth comma is the song, commas
            // included.
            byte[] body = ("<html><body>3,1,5,32,2,128,Song, with comma</body></html>").getBytes("UTF-8");
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        String uri = "http://localhost:" + server.getAddress().getPort() + "/";
        useItems(new AudioItem(uri, "Live Radio", "On air.", TrackType.LIVE_STREAM));
        try {
            Dialog dialog = info(0);
            // The dialog title is the item's title, a blank line, then the current song.
            assertEquals("Live Radio" + NL + NL + "Song, with comma", text(dialog, R.id.title_text));
            assertEquals(activity.getString(R.string.metadata_status_online) + NL
                    + activity.getString(R.string.metadata_current_listeners, 3, 2) + NL
                    + activity.getString(R.string.metadata_peak_listeners, 5) + NL
                    + activity.getString(R.string.metadata_max_listeners, 32) + NL
                    + activity.getString(R.string.metadata_bitrate, 128), text(dialog, R.id.shoutcast_text));
            assertTrue(hidden(dialog, R.id.artist_text, R.id.album_text, R.id.year_text));
            ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            host.settle();
        } finally {
            server.stop(0);
        }
        // With the server stopped, the status lookup gets no answer and the dialog shows the title
        // alone, with no server section.
        Dialog dialog = info(0);
        assertEquals("Live Radio", text(dialog, R.id.title_text));
        assertTrue(hidden(dialog, R.id.shoutcast_heading, R.id.shoutcast_line, R.id.shoutcast_text));
    }

    @Test
    public void missingAssetShowsTitleAndDescriptionOnly() {
        useItems(new AudioItem("missing.ogg", "Missing", "Not in the package.", TrackType.ASSET));
        select(0);
        // A missing asset queues no lookup and keeps no task; the dialog appears at once with the
        // item's own text.
        assertFalse(background.hasQueuedTasks());
        host.until(() -> activity.trackInfoShowing);
        assertNull(activity.currentTask);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("Missing", text(dialog, R.id.title_text));
        assertEquals("Not in the package.", text(dialog, R.id.description_text));
        assertTrue(hidden(dialog, R.id.artist_heading, R.id.artist_line, R.id.artist_text,
                R.id.album_heading, R.id.album_line, R.id.album_text,
                R.id.year_heading, R.id.year_line, R.id.year_text,
                R.id.shoutcast_heading, R.id.shoutcast_line, R.id.shoutcast_text));
        ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        host.settle();
        assertFalse(activity.trackInfoShowing);
    }

    @Test
    public void cancelOkBackAndRecreation() {
        // Cancelling the progress dialog: the lookup's result never shows.
        Dialog progress = select(0);
        // Kept here so its cancellation can be checked after the activity clears currentTask.
        AsyncTask<?, ?, ?> task = (AsyncTask<?, ?, ?>) activity.currentTask;
        progress.cancel();
        host.settle();
        // The lookup runs after the cancel, but its result must not appear: the flag stays false
        // and the newest dialog is still the progress one.
        background.runAll();
        host.settle();
        assertTrue(task.isCancelled());
        assertNull(activity.currentTask);
        assertFalse(activity.trackInfoShowing);
        assertTrue(ShadowDialog.getLatestDialog() == progress);

        // OK clears the flag.
        Dialog dialog = info(0);
        ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        host.settle();
        assertFalse(activity.trackInfoShowing);

        // A recreation brings the dialog back with the same fields; back clears the flag.
        String title = text(info(0), R.id.title_text);
        // trackInfoShowing survives recreation, so the new activity knows the dialog was open.
        activity = host.controller.recreate().get();
        assertTrue(activity.trackInfoShowing);
        // Android re-shows the managed dialog here; Robolectric leaves that to the test.
        activity.showDialog(2);
        Dialog restored = ShadowDialog.getLatestDialog();
        // The shown dialog is built in the new activity yet carries the same title and tags as
        // before.
        assertEquals(title, text(restored, R.id.title_text));
        assertEquals("Ann Artist", text(restored, R.id.artist_text));
        assertEquals("2001", text(restored, R.id.year_text));
        restored.onBackPressed();
        host.settle();
        assertFalse(activity.trackInfoShowing);

        // A recreation while a bundled track's lookup is pending, before the playlist is loaded
        // again: the restored progress dialog looks the track up anew.
        select(0);
        activity = host.controller.recreate().get();
        // The new activity has no playlist yet, so showing dialog 3 must find the track without
        // the list.
        assertNull(activity.playlist);
        // Android re-shows the managed progress dialog here, preparing it.
        activity.showDialog(3);
        // Runs the lookup that preparing the restored progress dialog queued; its tags come from
        // the asset registered at launch.
        background.runAll();
        host.until(() -> activity.trackInfoShowing);
        assertEquals("Ann Artist", text(ShadowDialog.getLatestDialog(), R.id.artist_text));
    }
}
