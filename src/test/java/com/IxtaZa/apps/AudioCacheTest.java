/*
 * Runs AudioCacheService under Robolectric, started by intents the way Android starts it, against
 * an HttpServer on a loopback port that serves a small track, an HTML page and a slow stream. Each
 * test sends actions, gives host.until a condition to wait for, then checks the cache folder, the
 * service's item state and the broadcasts recorded on the application's shadow. Actions,
 * broadcasts and extras share the CACHE and EXTRA prefixes, and sent and statuses pick recorded
 * intents by full action and by the FILE extra.
 */
package com.IxtaZa.apps;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.database.DataSetObserver;
import android.net.ConnectivityManager;
import android.os.Environment;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/** The cache service's jobs, started as Android starts it, with a loopback server for downloads. */
@RunWith(RobolectricTestRunner.class)
public class AudioCacheTest {
    /**
     * Actions are CACHE + "action." + name and broadcasts CACHE + "broadcast." + name.
     */
    private static final String CACHE = "com.IxtaZa.apps.AudioCache.";
    private static final String EXTRA = "com.IxtaZa.apps.extra.";
    /**
     * Not a valid MP3, yet the first test expects these bytes to be cached unchanged.
     */
    private static final byte[] TRACK = "ID3 not really an mp3".getBytes();

    /**
     * A thread per request keeps the slow stream from holding up other requests.
     */
    private final ExecutorService handlers = Executors.newCachedThreadPool();
    private HttpServer server;
    /**
     * Written on a server thread and read on the test thread.
     */
    private volatile String accept;
    private Host host;
    private AudioCacheService service;

    @Before
    public void setUp() throws Exception {
        // Sets the external storage state to mounted for the service.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Port 0 lets the system choose a free port, which url() reads back.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.setExecutor(handlers);
        server.createContext("/track.mp3", exchange -> {
            accept = exchange.getRequestHeaders().getFirst("Accept");
            exchange.getResponseHeaders().set("Content-Type", "audio/mpeg");
            exchange.sendResponseHeaders(200, TRACK.length);
            exchange.getResponseBody().write(TRACK);
            exchange.close();
        });
        server.createContext("/page.html", exchange -> {
            exchange.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
            // Length 0 sends a chunked response, here with an empty body.
            exchange.sendResponseHeaders(200, 0);
            exchange.close();
        });
        // 200 writes with 25 ms pauses last about 5 seconds, long enough to cancel mid-transfer.
        server.createContext("/slow.mp3", exchange -> {
            exchange.getResponseHeaders().set("Content-Type", "audio/mpeg");
            exchange.sendResponseHeaders(200, 0);
            try (OutputStream body = exchange.getResponseBody()) {
                for (int i = 0; i < 200; i++) {
                    body.write(TRACK);
                    body.flush();
                    Thread.sleep(25);
                }
            } catch (IOException | InterruptedException e) {
                // the client went away
            }
        });
        server.start();
        host = new Host();
        service = host.service(AudioCacheService.class);
    }

    @After
    public void tearDown() {
        server.stop(0);
        // Interrupts a slow handler still sleeping.
        handlers.shutdownNow();
    }

    private String url(String name) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/" + name;
    }

    /**
     * Every start also sets AUTOPLAY, which the DOWNLOADED broadcast is expected to carry back.
     */
    private void start(String action, String name, String value) {
        Intent intent = new Intent(CACHE + "action." + action, null, host.app, AudioCacheService.class);
        host.app.startService(intent.putExtra(EXTRA + name, value).putExtra(EXTRA + "AUTOPLAY", true));
    }

    private List<Intent> sent(String broadcast) {
        List<Intent> found = new ArrayList<Intent>();
        // The shadow keeps every broadcast since the test began, so counts such as size() == 1
        // grow over a test.
        for (Intent intent : shadowOf(host.app).getBroadcastIntents()) {
            if ((CACHE + "broadcast." + broadcast).equals(intent.getAction())) found.add(intent);
        }
        return found;
    }

    private List<String> statuses(String url) {
        List<String> found = new ArrayList<String>();
        for (Intent intent : sent("STATUS_CHANGE")) {
            // Statuses come out in the order they were broadcast.
            if (url.equals(intent.getStringExtra(EXTRA + "FILE"))) found.add(intent.getStringExtra(EXTRA + "STATUS"));
        }
        return found;
    }

    private static byte[] read(String path) throws Exception {
        return java.nio.file.Files.readAllBytes(new File(path).toPath());
    }

    @Test
    public void downloadsIntoTheCacheOnceAndRefusesPagesAndOffline() throws Exception {
        String url = url("track.mp3");
        start("DOWNLOAD", "FROM_URI", url);
        host.until(() -> service.isCached(url));
        // The download asks the server for audio content.
        assertEquals("audio/*", accept);
        assertEquals(service.generatePath(url), service.getPath(url));
        assertArrayEquals(TRACK, read(service.getPath(url)));
        assertEquals(List.of("QUEUED", "DOWNLOADING", "DOWNLOADED"), statuses(url));
        assertEquals(url, sent("DOWNLOADING").get(0).getStringExtra(EXTRA + "FROM_URI"));
        assertTrue(sent("DOWNLOADED").get(0).getBooleanExtra(EXTRA + "AUTOPLAY", false));

        // A second request for a cached URL only broadcasts ALREADY_IN_CACHE.
        start("DOWNLOAD", "FROM_URI", url);
        host.until(() -> sent("ALREADY_IN_CACHE").size() == 1);

        String page = url("page.html");
        start("DOWNLOAD", "FROM_URI", page);
        host.until(() -> service.getStatus(page) == ItemStatus.ERROR);
        Intent error = sent("ERROR").get(0);
        assertEquals(page, error.getStringExtra(EXTRA + "FILE"));
        // The page is refused by its content type, and the message names it.
        assertTrue(error.getStringExtra(EXTRA + "ERROR_MESSAGE").contains("text/html"));
        assertFalse(service.isCached(page));

        ConnectivityManager connectivity = (ConnectivityManager) host.app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, download returns false and the URL is never entered.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        assertFalse(service.download(url("other.mp3"), false, false));
        assertFalse(service.isKnown(url("other.mp3")));
    }

    @Test
    public void cancelStopsTheDownloadAndDropsThePartialFile() {
        String url = url("slow.mp3");
        File folder = new File(service.getCacheDirectory());
        start("DOWNLOAD", "FROM_URI", url);
        // Cancels only once one partial file with data exists, so the cancel lands during the
        // transfer.
        host.until(() -> service.getStatus(url) == ItemStatus.DOWNLOADING
                && folder.listFiles().length == 1 && folder.listFiles()[0].length() > 0);
        service.cancelDownload(url);
        host.until(() -> service.getStatus(url) == ItemStatus.CANCELLED);
        // The partial file is gone along with the item.
        assertEquals(0, folder.listFiles().length);
        assertFalse(service.isCached(url));
    }

    @Test
    public void deleteRemovesTheCachedFile() throws Exception {
        String url = url("track.mp3");
        // Puts a file at the generated path and marks it cached without any download.
        File file = new File(service.generatePath(url));
        file.getParentFile().mkdirs();
        new FileOutputStream(file).close();
        service.setItemPath(url, file.getPath());
        service.setItemAvailable(url, true);
        start("DELETE", "FROM_URI", url);
        host.until(() -> sent("DELETED").size() == 1);
        assertFalse(file.exists());
        assertFalse(service.isCached(url));
        assertEquals(url, sent("DELETED").get(0).getStringExtra(EXTRA + "FROM_URI"));
        assertEquals(file.getPath(), sent("DELETED").get(0).getStringExtra(EXTRA + "TO_PATH"));
    }

    @Test
    public void savedCacheLoadsBackAndSwitchSavesFirst() {
        String url = url("track.mp3");
        // A paused item at progress 1500 that the saved file must bring back.
        service.setItemPath(url, "/cache/track.mp3");
        service.setItemAvailable(url, true);
        service.setItemStatusWithProgress(url, 1500, ItemStatus.PAUSED);
        start("SAVE_CACHE", "FILENAME", "one.dat");
        host.until(() -> sent("SAVED").size() == 1);
        start("LOAD_CACHE", "FILENAME", "two.dat");
        host.until(() -> sent("LOADED").size() == 1);
        // two.dat was never saved, so loading it leaves the URL unknown.
        assertFalse(service.isKnown(url));
        start("LOAD_CACHE", "FILENAME", "one.dat");
        host.until(() -> sent("LOADED").size() == 2);
        CacheItem item = service.getItem(url);
        assertEquals("/cache/track.mp3", item.getPath());
        assertTrue(item.isCached());
        assertEquals(ItemStatus.PAUSED, item.getStatus());
        assertEquals(1500, item.getProgress());

        service.setProgress(url, 99);
        // switchCache saves the loaded file before loading the other, so progress 99 survives the
        // round trip.
        service.switchCache("two.dat");
        host.until(() -> sent("LOADED").size() == 3);
        assertFalse(service.isKnown(url));
        service.switchCache("one.dat");
        host.until(() -> sent("LOADED").size() == 4);
        assertEquals(99, service.getItem(url).getProgress());
        List<String> files = new ArrayList<String>();
        for (Intent intent : shadowOf(host.app).getBroadcastIntents()) {
            String action = intent.getAction();
            if (action.equals(CACHE + "broadcast.SAVED") || action.equals(CACHE + "broadcast.LOADED")) {
                // Keeps the part after the last dot, so "...broadcast.SAVED" gives "SAVED".
                files.add(action.substring(action.lastIndexOf('.') + 1) + " " + intent.getStringExtra(EXTRA + "FILENAME"));
            }
        }
        // Three starts give SAVED one, LOADED two, LOADED one; each switch then adds a save of the
        // current file and a load, SAVED one and LOADED two, then SAVED two and LOADED one.
        assertEquals(List.of("SAVED one.dat", "LOADED two.dat", "LOADED one.dat", "SAVED one.dat", "LOADED two.dat",
                "SAVED two.dat", "LOADED one.dat"), files);
    }

    @Test
    public void theScreenSwitchesToItsCacheAndClearsAGoneFile() {
        Audio43928 activity = host.launch();
        // Launching the screen loads its own cache file.
        assertEquals("Audio43928_cache.dat", service.loadedFileName);
        String uri = activity.playlist.getItem(0).getUri();
        // Marks the first playlist item cached at a file that does not exist.
        service.setItemPath(uri, new File(service.getCacheDirectory(), "gone.mp3").getPath());
        service.setItemAvailable(uri, true);
        // An array so the observer can change the count.
        int[] redraws = {0};
        activity.getListAdapter().registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                redraws[0]++;
            }
        });
        // After a stop and restart, the missing file must be dropped and the list redrawn.
        host.controller.stop().restart();
        host.until(() -> !service.isCached(uri) && redraws[0] > 0);
    }
}
