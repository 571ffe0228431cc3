package com.IxtaZa.apps;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One track of a playlist. Its URI is a file name under the playlist folder for ASSET tracks and
 * an address otherwise; it is also the key the audio cache uses.
 */
public class AudioItem implements Parcelable {
    
    private static final AudioItem EMPTY = new AudioItem("", "", "", TrackType.URI);
    
    private final String uri;
    
    private final String title;
    
    private final String description;
    
    private final TrackType type;
    
    private final String artist;
    
    private final String album;
    
    private final String year;
    
    public AudioItem(String uri, String title, String description, TrackType type) {
        this(uri, title, description, type, "", "", "");
    }
    
    private AudioItem(String uri, String title, String description, TrackType type,
            String artist, String album, String year) {
        this.uri = uri != null ? uri : "";
        this.title = title != null ? title : "";
        this.description = description != null ? description : "";
        this.type = type != null ? type : TrackType.URI;
        this.artist = artist != null ? artist : "";
        this.album = album != null ? album : "";
        this.year = year != null ? year : "";
    }
    
    /** The item that stands for no track. It is the same instance on every call. */
    public static AudioItem empty() {
        return EMPTY;
    }
    
    /** True when both items are given and name the same track (same URI and type). */
    public static boolean isSameItem(AudioItem a, AudioItem b) {
        if (a == null || b == null) {
            return false;
        }
        return a == b || (a.uri.equals(b.uri) && a.type == b.type);
    }
    
    public String getUri() {
        return uri;
    }
    
    public String getTitle() {
        return title;
    }
    
    public String getDescription() {
        return description;
    }
    
    public TrackType getType() {
        return type;
    }
    
    public String getArtist() {
        return artist;
    }
    
    public String getAlbum() {
        return album;
    }
    
    public String getYear() {
        return year;
    }
    
    /**
     * Assets come from the app, live streams from the network; a URI is local for the file and
     * content schemes (or none) and comes from the network otherwise.
     */
    public TrackSource getSource() {
        switch (type) {
        case ASSET:
            return TrackSource.ASSET;
        case LIVE_STREAM:
            return TrackSource.NETWORK;
        default:
            String scheme = Uri.parse(uri).getScheme();
            if (scheme == null || "file".equals(scheme) || "content".equals(scheme)
                    || "android.resource".equals(scheme)) {
                return TrackSource.DEVICE;
            }
            return TrackSource.NETWORK;
        }
    }
    
    public boolean isAsset() {
        return type == TrackType.ASSET;
    }
    
    /** Every track but a live stream has a file that can be kept in the cache. */
    public boolean isCacheable() {
        return type != TrackType.LIVE_STREAM;
    }
    
    /** A cacheable track that comes from the network. */
    public boolean isDownloadable() {
        return isCacheable() && !getSource().isLocal();
    }
    
    /** Only network addresses mean something to whoever the text is shared with. */
    public boolean shouldShareUri() {
        return getSource() == TrackSource.NETWORK;
    }
    
    JSONObject toJson() throws JSONException {
        JSONObject json = new JSONObject();
        json.put("uri", uri);
        json.put("title", title);
        json.put("description", description);
        json.put("type", type.name());
        json.put("artist", artist);
        json.put("album", album);
        json.put("year", year);
        return json;
    }
    
    /** Reads what toJson writes. An unknown type name throws IllegalArgumentException. */
    static AudioItem fromJson(JSONObject json) throws JSONException {
        return new AudioItem(json.getString("uri"), json.optString("title"),
                json.optString("description"), TrackType.valueOf(json.getString("type")),
                json.optString("artist"), json.optString("album"), json.optString("year"));
    }
    
    @Override
    public String toString() {
        return title.length() > 0 ? title : uri;
    }
    
    @Override
    public int describeContents() {
        return 0;
    }
    
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(uri);
        dest.writeString(title);
        dest.writeString(description);
        dest.writeString(type.name());
        dest.writeString(artist);
        dest.writeString(album);
        dest.writeString(year);
    }
    
    public static final Parcelable.Creator<AudioItem> CREATOR = new Parcelable.Creator<AudioItem>() {
        @Override
        public AudioItem createFromParcel(Parcel source) {
            return new AudioItem(source.readString(), source.readString(), source.readString(),
                    TrackType.valueOf(source.readString()), source.readString(),
                    source.readString(), source.readString());
        }
        
        @Override
        public AudioItem[] newArray(int size) {
            return new AudioItem[size];
        }
    };
}
