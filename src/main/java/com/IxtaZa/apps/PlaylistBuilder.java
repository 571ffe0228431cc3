package com.IxtaZa.apps;

import android.app.Activity;
import android.content.Context;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Builds a Playlist with its folder and settings. The tracks are put in by the playlist manager
 * (expanding the bundled arrays); a playlist built for an owner activity instead takes the files
 * found in its asset folder.
 */
public class PlaylistBuilder {
    
    private String path;
    
    private Activity owner;
    
    private UpdateMode updateMode = UpdateMode.AUTOMATIC;
    
    private ShuffleMode shuffleMode = ShuffleMode.SEQUENTIAL;
    
    private RepeatMode repeatMode = RepeatMode.OFF;
    
    private String activityClassName;
    
    public PlaylistBuilder(Context context) {
    }
    
    /** The asset folder, such as "Audio43928/playlist_369169_361802_43928", that ASSET tracks are under. */
    public PlaylistBuilder setPath(String path) {
        this.path = path;
        return this;
    }
    
    public PlaylistBuilder setOwner(Activity owner) {
        this.owner = owner;
        return this;
    }
    
    public PlaylistBuilder setUpdateMode(UpdateMode mode) {
        this.updateMode = mode;
        return this;
    }
    
    public PlaylistBuilder setShuffleMode(ShuffleMode mode) {
        this.shuffleMode = mode;
        return this;
    }
    
    public PlaylistBuilder setRepeatMode(RepeatMode mode) {
        this.repeatMode = mode;
        return this;
    }
    
    public PlaylistBuilder setActivityClassName(String className) {
        this.activityClassName = className;
        return this;
    }
    
    public Playlist build() {
        Playlist playlist = new Playlist(path);
        playlist.setUpdateMode(updateMode);
        playlist.setRepeatMode(repeatMode);
        playlist.setActivityClassName(activityClassName);
        if (owner != null && path != null) {
            // The owner shows this playlist as it is built: its tracks are the files in the folder,
            // titled by their names without the extension.
            try {
                String[] names = owner.getAssets().list(path);
                List<AudioItem> items = new ArrayList<AudioItem>();
                if (names != null) {
                    for (String name : names) {
                        int dot = name.lastIndexOf('.');
                        String title = dot > 0 ? name.substring(0, dot) : name;
                        items.add(new AudioItem(name, title, "", TrackType.ASSET));
                    }
                }
                playlist.setItems(items);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        playlist.setShuffleMode(shuffleMode);
        if (shuffleMode == ShuffleMode.SHUFFLE) {
            playlist.shuffle();
        }
        return playlist;
    }
}
