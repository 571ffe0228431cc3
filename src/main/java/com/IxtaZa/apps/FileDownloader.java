package com.IxtaZa.apps;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Locale;

/**
 * Downloads one url into a file per start, one at a time on the service's worker thread, asking
 * for the ACCEPT_HEADER types. It broadcasts DOWNLOADING as a download starts and then DOWNLOADED,
 * ERROR (an answer that is not 2xx, a content type listed in UNACCEPTABLE_MIME_TYPES, a failure of
 * the connection or the file) or CANCELLED. The file is written beside its path and renamed when
 * complete, so a stopped or failed download leaves nothing behind. The CANCEL action is handled as
 * it arrives: it stops the download in progress, after the read under way, if that is the one for
 * its FROM_URI.
 */
public class FileDownloader extends IntentService {
	static final String ACTION_CANCEL = "com.IxtaZa.apps.FileDownloader.action.CANCEL";
	private static final String BROADCAST = "com.IxtaZa.apps.FileDownloader.broadcast.";
	private static final String EXTRA = "com.IxtaZa.apps.extra.";
	private static final int CONNECT_TIMEOUT_MILLIS = 15000;
	private static final int READ_TIMEOUT_MILLIS = 30000;

	private volatile String currentUrl;
	private volatile boolean cancelled;

	public FileDownloader() {
		super("FileDownloader");
	}

	/**
	 * Results go out from the main thread, in the order the worker gives them. AudioCacheSaver and
	 * AudioCacheLoader send theirs through here too.
	 */
	static void send(final Context context, final Intent intent) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				context.sendBroadcast(intent);
			}
		});
	}

	private void send(Intent intent) {
		send(this, intent);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null && ACTION_CANCEL.equals(intent.getAction())) {
			String url = intent.getStringExtra(EXTRA + "FROM_URI");
			if (url != null && url.equals(currentUrl)) {
				// the worker stops at its next read
				cancelled = true;
			}
		}
		// the cancel goes through the queue as well (and is ignored there), so the service stops
		// only once the downloads before it are done
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent == null || ACTION_CANCEL.equals(intent.getAction())) return;
		String url = intent.getStringExtra(EXTRA + "FROM_URI");
		String path = intent.getStringExtra(EXTRA + "TO_PATH");
		if (url == null || url.length() == 0) return;
		if (path == null || path.length() == 0) {
			broadcastError(url, "No file to download " + url + " into");
			return;
		}
		boolean autoplay = intent.getBooleanExtra(EXTRA + "AUTOPLAY", false);
		boolean overwrite = intent.getBooleanExtra(EXTRA + "OVERWRITE", false);
		File file = new File(path);
		if (!overwrite && file.exists()) {
			// already there and not to be replaced
			broadcastDownloaded(url, path, autoplay);
			return;
		}
		String accept = intent.getStringExtra(EXTRA + "ACCEPT_HEADER");
		ArrayList<String> unacceptable = intent.getStringArrayListExtra(EXTRA + "UNACCEPTABLE_MIME_TYPES");

		cancelled = false;
		currentUrl = url;
		File partial = new File(path + ".part");
		Intent downloading = broadcast("DOWNLOADING", url);
		downloading.putExtra(EXTRA + "TO_PATH", path);
		send(downloading);
		try {
			String error = fetch(url, accept, unacceptable, partial);
			if (cancelled) {
				partial.delete();
				send(broadcast("CANCELLED", url));
			}
			else if (error != null) {
				partial.delete();
				broadcastError(url, error);
			}
			else if ((file.exists() && !file.delete()) || !partial.renameTo(file)) {
				partial.delete();
				broadcastError(url, "Unable to write " + path);
			}
			else {
				broadcastDownloaded(url, path, autoplay);
			}
		}
		catch (IOException e) {
			partial.delete();
			if (cancelled) {
				send(broadcast("CANCELLED", url));
			}
			else {
				String message = e.getMessage();
				broadcastError(url, (message != null && message.length() > 0) ? message : e.toString());
			}
		}
		finally {
			currentUrl = null;
		}
	}

	/** Copies the answer into partial. Returns null when done or cancelled, else why the answer was refused. */
	private String fetch(String url, String accept, ArrayList<String> unacceptable, File partial) throws IOException {
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		try {
			connection.setConnectTimeout(CONNECT_TIMEOUT_MILLIS);
			connection.setReadTimeout(READ_TIMEOUT_MILLIS);
			if (accept != null && accept.length() > 0) {
				connection.setRequestProperty("Accept", accept);
			}
			if (cancelled) return null;
			int code = connection.getResponseCode();
			if (code < 200 || code > 299) {
				return "Server answered " + code + " for " + url;
			}
			String contentType = connection.getContentType();
			if (contentType != null && unacceptable != null) {
				String type = contentType.split(";")[0].trim().toLowerCase(Locale.US);
				for (String refused : unacceptable) {
					if (type.equalsIgnoreCase(refused)) {
						return "Unacceptable content type " + type + " for " + url;
					}
				}
			}
			File folder = partial.getParentFile();
			if (folder != null) folder.mkdirs();
			InputStream in = connection.getInputStream();
			OutputStream out = new FileOutputStream(partial);
			try {
				byte[] buffer = new byte[8192];
				int count;
				while (!cancelled && (count = in.read(buffer)) != -1) {
					out.write(buffer, 0, count);
				}
			}
			finally {
				out.close();
				in.close();
			}
			return null;
		}
		finally {
			connection.disconnect();
		}
	}

	private Intent broadcast(String name, String url) {
		Intent intent = new Intent(BROADCAST + name);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra(EXTRA + "FROM_URI", url);
		return intent;
	}

	private void broadcastDownloaded(String url, String path, boolean autoplay) {
		Intent intent = broadcast("DOWNLOADED", url);
		intent.putExtra(EXTRA + "TO_PATH", path);
		intent.putExtra(EXTRA + "AUTOPLAY", autoplay);
		send(intent);
	}

	private void broadcastError(String url, String message) {
		Intent intent = broadcast("ERROR", url);
		intent.putExtra(EXTRA + "ERROR_MESSAGE", message);
		send(intent);
	}
}
