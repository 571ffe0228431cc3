package com.IxtaZa.apps;

import android.content.Context;
import android.content.res.Resources;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;

/**
 * The tracks of one list screen in play order, with the current track and the play settings. With
 * shuffle on, the items themselves are in shuffled order; the bundled order is kept aside so
 * turning shuffle off restores it.
 */
public class Playlist {
    
    private static final Random random = new Random();
    
    private final String folder;
    
    /** Play order: what the list shows and what the service plays. */
    private List<AudioItem> items = new ArrayList<AudioItem>();
    
    /** The same items in the order they were bundled or listed. */
    private List<AudioItem> sequentialItems = new ArrayList<AudioItem>();
    
    private int currentIndex = -1;
    
    private ShuffleMode shuffleMode = ShuffleMode.SEQUENTIAL;
    
    private RepeatMode repeatMode = RepeatMode.OFF;
    
    private UpdateMode updateMode = UpdateMode.AUTOMATIC;
    
    private String activityClassName;
    
    private PlayerState playerState = PlayerState.Stopped;
    
    Playlist(String folder) {
        this.folder = folder != null ? folder : "";
    }
    
    /** True when the four bundled track arrays exist and hold tracks, so the manager can expand them. */
    public static boolean isExpandable(Context context) {
        Resources res = context.getResources();
        try {
            return res.getStringArray(R.array.Audio43928_track_files).length > 0
                    && res.getStringArray(R.array.Audio43928_track_titles).length > 0
                    && res.getStringArray(R.array.Audio43928_track_descriptions).length > 0
                    && res.getStringArray(R.array.Audio43928_track_types).length > 0;
        } catch (Resources.NotFoundException e) {
            return false;
        }
    }
    
    /**
     * Called before a playlist of the service is compared with the screen's. Playlists are only
     * changed on the main thread (the manager works in onStartCommand), so there is nothing to
     * wait for.
     */
    public static void sync() {
    }
    
    /** Replaces the tracks; the given order becomes both the play order and the bundled order. */
    void setItems(List<AudioItem> newItems) {
        items = new ArrayList<AudioItem>(newItems);
        sequentialItems = new ArrayList<AudioItem>(newItems);
        currentIndex = -1;
    }
    
    public int size() {
        return items.size();
    }
    
    public boolean isValidIndex(int index) {
        return index >= 0 && index < items.size();
    }
    
    public AudioItem getItem(int index) {
        return isValidIndex(index) ? items.get(index) : null;
    }
    
    public AudioItem getCurrentItem() {
        return getItem(currentIndex);
    }
    
    /** The index of the current track, or -1 when there is none. */
    public int getCurrentIndex() {
        return currentIndex;
    }
    
    /** An index out of range clears the current track. */
    public void setCurrentIndex(int index) {
        currentIndex = isValidIndex(index) ? index : -1;
    }
    
    public boolean isCurrentIndex(int index) {
        return currentIndex != -1 && currentIndex == index;
    }
    
    /** The index of this very item, or -1. */
    public int indexOf(AudioItem item) {
        return indexOf(items, item);
    }
    
    public int indexOfUri(String uri) {
        if (uri != null) {
            for (int i = 0; i < items.size(); i++) {
                if (uri.equals(items.get(i).getUri())) {
                    return i;
                }
            }
        }
        return -1;
    }
    
    /** The key the audio cache keeps the track under: its URI. */
    public String getTrackId(int index) {
        AudioItem item = getItem(index);
        return item != null ? item.getUri() : null;
    }
    
    /** The asset folder the ASSET tracks are opened under. */
    public String getFolder() {
        return folder;
    }
    
    /** True when the other playlist holds the same tracks, in whatever order. */
    public boolean hasSameTracks(Playlist other) {
        if (other == null) {
            return false;
        }
        if (other == this) {
            return true;
        }
        return sortedUris(items).equals(sortedUris(other.items));
    }
    
    /** True when the other playlist holds the same tracks in the same order. */
    public boolean hasSameOrder(Playlist other) {
        if (other == null || other.items.size() != items.size()) {
            return false;
        }
        for (int i = 0; i < items.size(); i++) {
            if (!items.get(i).getUri().equals(other.items.get(i).getUri())) {
                return false;
            }
        }
        return true;
    }
    
    /** True only for this very playlist. */
    public boolean isSame(Playlist other) {
        return other == this;
    }
    
    /**
     * True when the other playlist is another holder of these tracks (such as the service's copy,
     * which knows what plays), so the screen should show it instead.
     */
    public boolean shouldReplaceWith(Playlist other) {
        return other != null && other != this && other.size() > 0 && hasSameTracks(other);
    }
    
    /**
     * Moves the current track on. A finished track (AUTOMATIC) is played again with ONE_TRACK,
     * wraps to the first with ALL_TRACKS and ends after the last with OFF. The next button
     * (MANUAL) always moves one on and wraps only with ALL_TRACKS. Without a current track the
     * first becomes current. Returns false when the current track stays because the end was
     * reached.
     */
    public boolean moveToNext(AdvanceMode mode) {
        if (items.isEmpty()) {
            return false;
        }
        if (currentIndex == -1) {
            currentIndex = 0;
            return true;
        }
        if (mode == AdvanceMode.AUTOMATIC && repeatMode == RepeatMode.ONE_TRACK) {
            return true;
        }
        if (currentIndex + 1 < items.size()) {
            currentIndex++;
            return true;
        }
        if (repeatMode == RepeatMode.ALL_TRACKS) {
            currentIndex = 0;
            return true;
        }
        return false;
    }
    
    /**
     * Moves the current track back one, wrapping to the last only with ALL_TRACKS. Without a
     * current track the first becomes current.
     */
    public boolean moveToPrevious() {
        if (items.isEmpty()) {
            return false;
        }
        if (currentIndex == -1) {
            currentIndex = 0;
            return true;
        }
        if (currentIndex > 0) {
            currentIndex--;
            return true;
        }
        if (repeatMode == RepeatMode.ALL_TRACKS) {
            currentIndex = items.size() - 1;
            return true;
        }
        return false;
    }
    
    /**
     * Puts the items in a new random order, different from the present one when there are two or
     * more. The current item stays current at its new index.
     */
    public void shuffle() {
        if (items.size() < 2) {
            return;
        }
        AudioItem current = getCurrentItem();
        List<AudioItem> before = new ArrayList<AudioItem>(items);
        do {
            Collections.shuffle(items, random);
        } while (items.equals(before));
        currentIndex = indexOf(items, current);
    }
    
    public ShuffleMode getShuffleMode() {
        return shuffleMode;
    }
    
    /**
     * Sets the mode. SEQUENTIAL puts the items back in their bundled order, keeping the current
     * item current; SHUFFLE leaves the order to shuffle().
     */
    public void setShuffleMode(ShuffleMode mode) {
        shuffleMode = mode != null ? mode : ShuffleMode.SEQUENTIAL;
        if (shuffleMode == ShuffleMode.SEQUENTIAL && !items.equals(sequentialItems)) {
            AudioItem current = getCurrentItem();
            items = new ArrayList<AudioItem>(sequentialItems);
            currentIndex = indexOf(items, current);
        }
    }
    
    public RepeatMode getRepeatMode() {
        return repeatMode;
    }
    
    public void setRepeatMode(RepeatMode mode) {
        repeatMode = mode != null ? mode : RepeatMode.OFF;
    }
    
    void setUpdateMode(UpdateMode mode) {
        updateMode = mode != null ? mode : UpdateMode.AUTOMATIC;
    }
    
    void setActivityClassName(String className) {
        activityClassName = className;
    }
    
    /** The service's player state, which the rows show for the current track. */
    public PlayerState getPlayerState() {
        return playerState;
    }
    
    public void setPlayerState(PlayerState state) {
        playerState = state != null ? state : PlayerState.Stopped;
    }
    
    /**
     * The saved form: the settings, the tracks in play order and, as indexes into them, the
     * bundled order.
     */
    JSONObject toJson() throws JSONException {
        JSONObject json = new JSONObject();
        json.put("folder", folder);
        json.put("activityClassName", activityClassName != null ? activityClassName : "");
        json.put("updateMode", updateMode.name());
        json.put("shuffleMode", shuffleMode.name());
        json.put("repeatMode", repeatMode.name());
        json.put("currentIndex", currentIndex);
        JSONArray tracks = new JSONArray();
        for (AudioItem item : items) {
            tracks.put(item.toJson());
        }
        json.put("tracks", tracks);
        JSONArray order = new JSONArray();
        for (AudioItem item : sequentialItems) {
            order.put(indexOf(items, item));
        }
        json.put("sequentialOrder", order);
        return json;
    }
    
    /**
     * Reads what toJson writes. A missing or broken bundled order is taken to be the play order;
     * an unknown mode name throws IllegalArgumentException.
     */
    static Playlist fromJson(JSONObject json) throws JSONException {
        Playlist playlist = new Playlist(json.optString("folder"));
        String className = json.optString("activityClassName");
        playlist.activityClassName = className.length() > 0 ? className : null;
        playlist.updateMode = UpdateMode.valueOf(json.optString("updateMode", UpdateMode.AUTOMATIC.name()));
        playlist.repeatMode = RepeatMode.valueOf(json.optString("repeatMode", RepeatMode.OFF.name()));
        JSONArray tracks = json.getJSONArray("tracks");
        List<AudioItem> items = new ArrayList<AudioItem>();
        for (int i = 0; i < tracks.length(); i++) {
            items.add(AudioItem.fromJson(tracks.getJSONObject(i)));
        }
        playlist.setItems(items);
        JSONArray order = json.optJSONArray("sequentialOrder");
        if (order != null && order.length() == items.size()) {
            List<AudioItem> sequential = new ArrayList<AudioItem>();
            for (int i = 0; i < order.length(); i++) {
                int index = order.optInt(i, -1);
                if (index < 0 || index >= items.size() || sequential.contains(items.get(index))) {
                    break;
                }
                sequential.add(items.get(index));
            }
            if (sequential.size() == items.size()) {
                playlist.sequentialItems = sequential;
            }
        }
        playlist.shuffleMode = ShuffleMode.valueOf(json.optString("shuffleMode", ShuffleMode.SEQUENTIAL.name()));
        playlist.setCurrentIndex(json.optInt("currentIndex", -1));
        return playlist;
    }
    
    private static int indexOf(List<AudioItem> list, AudioItem item) {
        if (item != null) {
            for (int i = 0; i < list.size(); i++) {
                if (list.get(i) == item) {
                    return i;
                }
            }
        }
        return -1;
    }
    
    private static List<String> sortedUris(List<AudioItem> list) {
        List<String> uris = new ArrayList<String>();
        for (AudioItem item : list) {
            uris.add(item.getUri());
        }
        Collections.sort(uris);
        return uris;
    }
}
