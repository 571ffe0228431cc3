/*
 * Holds six tag strings read from a track, none of them ever null. TrackMetadataBuilder and
 * empty() are the two ways one is made, and UriMetadataLoader returns empty() whenever a track
 * cannot be read.
 */
package com.IxtaZa.apps;

/**
 * The tags read from a track. Missing tags are "" rather than null.
 */
final class TrackMetadata {
    /**
     * Built from six nulls, so orEmpty makes every field "".
     */
    private static final TrackMetadata EMPTY = new TrackMetadata(null, null, null, null, null, null);

    private final String title;
    private final String artist;
    private final String album;
    private final String year;
    private final String duration;
    private final String genre;

    TrackMetadata(String title, String artist, String album, String year, String duration, String genre) {
        this.title = orEmpty(title);
        this.artist = orEmpty(artist);
        this.album = orEmpty(album);
        this.year = orEmpty(year);
        this.duration = orEmpty(duration);
        this.genre = orEmpty(genre);
    }

    /**
     * Turns a tag the retriever did not report into "".
     */
    private static String orEmpty(String value) {
        return value != null ? value : "";
    }

    static TrackMetadata empty() {
        return EMPTY;
    }

    String getArtist() {
        return artist;
    }

    String getAlbum() {
        return album;
    }

    String getYear() {
        return year;
    }
}
