/*
 * A started service that runs one LOAD, EXPAND or SAVE request per start command, on the main
 * thread, and then asks to stop for that start. The playlist and the status are static, so they
 * outlive each service instance and callers read them through the static getters between requests.
 * A request that expands or saves needs setPlaylist first; a load replaces the playlist, while an
 * expand fills the existing one in place. Each outcome goes out as a broadcast limited to this
 * app, and failures also carry their status name under EXTRA_STATUS.
 */
package com.IxtaZa.apps;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.IBinder;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * Loads, expands and saves the list screen's playlist. The playlist is handed over through
 * setPlaylist and getPlaylist, each request is handled as it arrives and its outcome is
 * broadcast. The saved file is plain JSON in the app's files folder.
 */
public class Audio43928_PlaylistManager extends Service {
    
    /**
     * Matched in onStartCommand; any other action does nothing but still ends that start.
     */
    static final String ACTION_LOAD = "com.IxtaZa.apps.Audio43928.PlaylistManager.action.LOAD";
    static final String ACTION_EXPAND = "com.IxtaZa.apps.Audio43928.PlaylistManager.action.EXPAND";
    static final String ACTION_SAVE = "com.IxtaZa.apps.Audio43928.PlaylistManager.action.SAVE";
    
    /**
     * Sent with CATEGORY_DEFAULT and only to this app's package, through broadcast(Intent).
     */
    static final String BROADCAST_PLAYLIST_LOADED = "com.IxtaZa.apps.Audio43928.PlaylistManager.broadcast.PLAYLIST_LOADED";
    static final String BROADCAST_PLAYLIST_NOT_LOADED = "com.IxtaZa.apps.Audio43928.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
    static final String BROADCAST_PLAYLIST_SAVED = "com.IxtaZa.apps.Audio43928.PlaylistManager.broadcast.PLAYLIST_SAVED";
    static final String BROADCAST_PLAYLIST_EXPANDED = "com.IxtaZa.apps.Audio43928.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
    static final String BROADCAST_ERROR = "com.IxtaZa.apps.Audio43928.PlaylistManager.broadcast.ERROR";
    
    /**
     * Every extra is read as this prefix plus a key such as FILENAME or MAX_AGE_MILLISECS. The
     * prefix has no Audio43928 segment, unlike the action names, so senders must build extra names
     * from it.
     */
    private static final String EXTRA_PREFIX = "com.IxtaZa.apps.PlaylistManager.extra.";
    static final String EXTRA_STATUS = EXTRA_PREFIX + "STATUS";
    
    /** The file Audio43928 saves to and loads from. */
    static final String DEFAULT_FILENAME = "Audio43928_playlist.json";
    
    private static Playlist playlist;
    
    /**
     * Starts at NONE; each request sets a working state first and then its outcome, which stays
     * until the next request.
     */
    private static PlaylistStatus status = PlaylistStatus.NONE;
    
    /** Hands a playlist over: the one to expand into or to save. */
    public static void setPlaylist(Playlist newPlaylist) {
        playlist = newPlaylist;
    }
    
    /** The playlist last handed over, expanded or loaded. */
    public static Playlist getPlaylist() {
        return playlist;
    }
    
    /**
     * Looks only at the default file, whatever FILENAME a request may have used.
     */
    public static boolean hasSavedPlaylist(Context context) {
        return context.getFileStreamPath(DEFAULT_FILENAME).exists();
    }
    
    /**
     * The context is not read; the answer comes from the static status alone, as in isSaving and
     * getStatus.
     */
    public static boolean isExpanding(Context context) {
        return status == PlaylistStatus.EXPANDING;
    }
    
    public static boolean isSaving(Context context) {
        return status == PlaylistStatus.SAVING;
    }
    
    /** What the manager is doing or last did. */
    public static PlaylistStatus getStatus(Context context) {
        return status;
    }
    
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
    
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent skips all work but still reaches stopSelf.
        if (intent != null) {
            String action = intent.getAction();
            // A missing FILENAME means DEFAULT_FILENAME for all three actions.
            String filename = intent.getStringExtra(EXTRA_PREFIX + "FILENAME");
            if (filename == null) {
                filename = DEFAULT_FILENAME;
            }
            if (ACTION_LOAD.equals(action)) {
                // Without the extra, maxAge is Long.MAX_VALUE, and no file age can exceed it, so
                // any existing file loads.
                load(filename, intent.getLongExtra(EXTRA_PREFIX + "MAX_AGE_MILLISECS", Long.MAX_VALUE));
            } else if (ACTION_EXPAND.equals(action)) {
                expand(intent, filename);
            } else if (ACTION_SAVE.equals(action)) {
                save(filename);
            }
        }
        // stopSelf(startId) stops the service only when this is the latest start, so a request
        // that arrives meanwhile is not cut short.
        stopSelf(startId);
        // A killed service is not restarted for these one-shot requests.
        return START_NOT_STICKY;
    }
    
    /**
     * Loads the file unless it is missing or older than maxAge milliseconds. A file that cannot be
     * read is reported as ERROR_LOADING and, like a missing one, as not loaded.
     */
    private void load(String filename, long maxAge) {
        status = PlaylistStatus.LOADING;
        File file = getFileStreamPath(filename);
        // Example: with maxAge 3600000 and a file last changed two hours ago, 7200000 > 3600000,
        // so it counts as not loaded.
        if (!file.exists() || System.currentTimeMillis() - file.lastModified() > maxAge) {
            status = PlaylistStatus.NOT_LOADED;
            broadcast(BROADCAST_PLAYLIST_NOT_LOADED);
            return;
        }
        try {
            // The static playlist is replaced only when both reading and parsing succeed; any
            // failure leaves the previous one in place.
            playlist = Playlist.fromJson(new JSONObject(readFile(file)));
            status = PlaylistStatus.LOADED;
            broadcast(BROADCAST_PLAYLIST_LOADED);
        } catch (IOException | JSONException | IllegalArgumentException e) {
            e.printStackTrace();
            status = PlaylistStatus.ERROR_LOADING;
            // ERROR then NOT_LOADED, so a listener for either hears of the failure.
            broadcastError(PlaylistStatus.ERROR_LOADING);
            broadcast(BROADCAST_PLAYLIST_NOT_LOADED);
        }
    }
    
    /**
     * Fills the handed-over playlist from the four resource arrays: file (asset name or address),
     * title, description and track type, one track per index. A shuffled playlist is shuffled once
     * filled.
     */
    private void expand(Intent intent, String filename) {
        Playlist target = playlist;
        status = PlaylistStatus.EXPANDING;
        try {
            if (target == null) {
                throw new IllegalStateException("No playlist to expand");
            }
            Resources res = getResources();
            // A missing extra gives id 0, which getStringArray rejects with
            // Resources.NotFoundException, reported as ERROR_EXPANDING.
            String[] files = res.getStringArray(intent.getIntExtra(EXTRA_PREFIX + "FILES_RES_ID", 0));
            String[] titles = res.getStringArray(intent.getIntExtra(EXTRA_PREFIX + "TITLES_RES_ID", 0));
            String[] descriptions = res.getStringArray(intent.getIntExtra(EXTRA_PREFIX + "DESCRIPTIONS_RES_ID", 0));
            String[] types = res.getStringArray(intent.getIntExtra(EXTRA_PREFIX + "TRACK_TYPES_RES_ID", 0));
            // Example: 5 files and 4 titles fails here, before any item is built, so the playlist
            // keeps its old items.
            if (titles.length != files.length || descriptions.length != files.length || types.length != files.length) {
                throw new IllegalStateException("Track arrays differ in length");
            }
            List<AudioItem> items = new ArrayList<AudioItem>();
            for (int i = 0; i < files.length; i++) {
                // TrackType.valueOf needs the exact constant name; any other text throws
                // IllegalArgumentException, caught below.
                items.add(new AudioItem(files[i], titles[i], descriptions[i], TrackType.valueOf(types[i])));
            }
            target.setItems(items);
            if (target.getShuffleMode() == ShuffleMode.SHUFFLE) {
                target.shuffle();
            }
        } catch (Resources.NotFoundException | IllegalArgumentException | IllegalStateException e) {
            e.printStackTrace();
            status = PlaylistStatus.ERROR_EXPANDING;
            broadcastError(PlaylistStatus.ERROR_EXPANDING);
            return;
        }
        // The optional save does not set SAVING or SAVED; a failed write broadcasts ERROR_SAVING,
        // yet status still ends EXPANDED and EXPANDED is still broadcast.
        if (intent.getBooleanExtra(EXTRA_PREFIX + "SAVE_AFTER_EXPANDING", false)) {
            try {
                writeFile(target, filename);
            } catch (IOException | JSONException e) {
                e.printStackTrace();
                broadcastError(PlaylistStatus.ERROR_SAVING);
            }
        }
        status = PlaylistStatus.EXPANDED;
        broadcast(BROADCAST_PLAYLIST_EXPANDED);
    }
    
    private void save(String filename) {
        Playlist target = playlist;
        // With nothing handed over, it fails at once and leaves the file untouched.
        if (target == null) {
            status = PlaylistStatus.ERROR_SAVING;
            broadcastError(PlaylistStatus.ERROR_SAVING);
            return;
        }
        status = PlaylistStatus.SAVING;
        try {
            writeFile(target, filename);
            status = PlaylistStatus.SAVED;
            broadcast(BROADCAST_PLAYLIST_SAVED);
        } catch (IOException | JSONException e) {
            e.printStackTrace();
            status = PlaylistStatus.ERROR_SAVING;
            broadcastError(PlaylistStatus.ERROR_SAVING);
        }
    }
    
    private void writeFile(Playlist target, String filename) throws IOException, JSONException {
        // Indented by two spaces and encoded as UTF-8, the encoding readFile decodes with.
        byte[] data = target.toJson().toString(2).getBytes(StandardCharsets.UTF_8);
        // MODE_PRIVATE replaces any earlier content of the file in the app's files folder.
        OutputStream out = openFileOutput(filename, Context.MODE_PRIVATE);
        try {
            out.write(data);
        } finally {
            out.close();
        }
    }
    
    /**
     * Collects all bytes in 4096-byte chunks and decodes only at the end, so a multi-byte
     * character split between two chunks is decoded whole.
     */
    private static String readFile(File file) throws IOException {
        InputStream in = new FileInputStream(file);
        try {
            ByteArrayOutputStream data = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int count;
            while ((count = in.read(buffer)) != -1) {
                data.write(buffer, 0, count);
            }
            return new String(data.toByteArray(), StandardCharsets.UTF_8);
        } finally {
            in.close();
        }
    }
    
    private void broadcast(String action) {
        broadcast(new Intent(action));
    }
    
    /**
     * Example: a failed load sends BROADCAST_ERROR with EXTRA_STATUS "ERROR_LOADING".
     */
    private void broadcastError(PlaylistStatus error) {
        broadcast(new Intent(BROADCAST_ERROR).putExtra(EXTRA_STATUS, error.name()));
    }
    
    private void broadcast(Intent intent) {
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        // Limits delivery to receivers in this app.
        intent.setPackage(getPackageName());
        sendBroadcast(intent);
    }
}
