package com.IxtaZa.apps;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Locale;

import android.os.AsyncTask;

/**
 * Reads a live stream's status off the UI thread from its SHOUTcast server's /7.html page and
 * hands it to the callback unless the task was cancelled. Any failure gives StreamInfo.empty().
 */
final class StreamInfoTask extends AsyncTask<String, Void, StreamInfo> implements CancellableTask {
    private static final int TIMEOUT_MILLIS = 5000;
    private static final int MAX_PAGE_BYTES = 8192;

    private StreamInfoCallback callback;

    StreamInfoTask(StreamInfoCallback callback) {
        this.callback = callback;
    }

    /**
     * Parses a v1 status page. Its body is
     * currentlisteners,streamstatus,peaklisteners,maxlisteners,uniquelisteners,bitrate,songtitle
     * where the song title may itself hold commas. Returns null when the page is not of that form.
     */
    static StreamInfo parseStatusPage(String page) {
        String lower = page.toLowerCase(Locale.US);
        int start = lower.indexOf("<body>");
        int end = lower.indexOf("</body>");
        if (start < 0 || end < start) {
            return null;
        }
        String[] fields = page.substring(start + "<body>".length(), end).split(",", 7);
        if (fields.length < 7) {
            return null;
        }
        try {
            return new StreamInfo(Integer.parseInt(fields[0].trim()), Integer.parseInt(fields[1].trim()),
                                  Integer.parseInt(fields[2].trim()), Integer.parseInt(fields[3].trim()),
                                  Integer.parseInt(fields[4].trim()), Integer.parseInt(fields[5].trim()),
                                  fields[6].trim());
        } catch (NumberFormatException e) {
            return null;
        }
    }

    private static StreamInfo loadStreamInfo(String streamUri) {
        HttpURLConnection connection = null;
        try {
            URL stream = new URL(streamUri);
            URL status = new URL(stream.getProtocol(), stream.getHost(), stream.getPort(), "/7.html");
            connection = (HttpURLConnection) status.openConnection();
            connection.setConnectTimeout(TIMEOUT_MILLIS);
            connection.setReadTimeout(TIMEOUT_MILLIS);
            // SHOUTcast v1 servers answer /7.html only to a browser's user agent.
            connection.setRequestProperty("User-Agent", "Mozilla/5.0");
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return StreamInfo.empty();
            }
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream page = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            int count;
            while (page.size() < MAX_PAGE_BYTES && (count = in.read(buffer)) != -1) {
                page.write(buffer, 0, count);
            }
            in.close();
            StreamInfo info = parseStatusPage(page.toString("UTF-8"));
            return info != null ? info : StreamInfo.empty();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (RuntimeException e) {
            // A malformed address or a scheme that is not HTTP.
            e.printStackTrace();
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
        return StreamInfo.empty();
    }

    @Override
    protected StreamInfo doInBackground(String... uris) {
        return uris.length > 0 && uris[0] != null ? loadStreamInfo(uris[0]) : StreamInfo.empty();
    }

    @Override
    protected void onCancelled() {
        // A late result cannot reach the callback once it is dropped.
        callback = null;
    }

    @Override
    protected void onPostExecute(StreamInfo info) {
        if (!isCancelled() && callback != null) {
            callback.onStreamInfo(info);
        }
    }
}
