/*
 * Takes a track URI as the task's first argument, reads its tags with MediaMetadataRetriever on
 * the background thread and passes the result to the MetadataListener on the UI thread.
 * loadMetadata picks the data source by URI scheme and returns TrackMetadata.empty() for a null or
 * empty URI or for any runtime failure while reading. Cancelling clears the listener, so a result
 * that finishes late is dropped.
 */
package com.IxtaZa.apps;

import java.util.HashMap;

import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.AsyncTask;

/**
 * Reads the tags of a track given by URI off the UI thread, as MetadataLoader does for an asset,
 * and hands them to the listener unless the task was cancelled.
 */
final class UriMetadataLoader extends AsyncTask<String, Void, TrackMetadata> implements CancellableTask {
    /**
     * Not final because onCancelled sets it to null.
     */
    private MetadataListener callback;

    UriMetadataLoader(MetadataListener listener) {
        this.callback = listener;
    }

    private static TrackMetadata loadMetadata(String uri) {
        // A missing URI never reaches the retriever.
        if (uri == null || uri.length() == 0) {
            return TrackMetadata.empty();
        }
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            String scheme = Uri.parse(uri).getScheme();
            // Network URIs use the form of setDataSource that takes request headers, here none.
            if ("http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme)) {
                retriever.setDataSource(uri, new HashMap<String, String>());
            } else if ("file".equalsIgnoreCase(scheme)) {
                retriever.setDataSource(Uri.parse(uri).getPath());
            } else {
                retriever.setDataSource(uri);
            }
            String artist = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST);
            // A track without an artist tag falls back to its album artist.
            if (artist == null) {
                artist = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ALBUMARTIST);
            }
            return new TrackMetadataBuilder()
                .setTitle(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_TITLE))
                .setArtist(artist)
                .setAlbum(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ALBUM))
                .setYear(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_YEAR))
                .setDuration(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION))
                .setGenre(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_GENRE))
                .build();
        } catch (RuntimeException e) {
            // An unreadable or unsupported source throws from setDataSource, which ends in empty
            // metadata here.
            e.printStackTrace();
            return TrackMetadata.empty();
        } finally {
            try {
                // The retriever is released on the success path and on the failure path alike.
                retriever.release();
            } catch (java.io.IOException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected TrackMetadata doInBackground(String... uris) {
        // A call with no argument passes null, which loadMetadata answers with empty().
        return loadMetadata(uris.length > 0 ? uris[0] : null);
    }

    @Override
    protected void onCancelled() {
        // A late result cannot reach the listener once it is dropped.
        callback = null;
    }

    @Override
    protected void onPostExecute(TrackMetadata metadata) {
        if (!isCancelled() && callback != null) {
            callback.onMetadata(metadata);
        }
    }
}
