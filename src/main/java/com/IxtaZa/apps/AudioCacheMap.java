/*
 * Lookups never return null: an unknown url yields CacheItem.empty(), "", ItemStatus.NONE or
 * false. Setters create a default record on first use through itemFor, so any write makes a url
 * known. Status setters call the listener only when the status really changes. File paths come
 * from the url alone, so generatePath and getCacheDirectory need no lock.
 */
package com.IxtaZa.apps;

import android.os.Environment;
import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;

/**
 * The cache records, url -> CacheItem. It travels to the saver and back from the loader as a
 * Parcelable, and is kept on disk as plain JSON ({"items": [{"url", "path", "available", "status",
 * "progress"}]}) written and read by writeTo and readFrom. The cache service and its check task
 * use it from different threads, so every access holds the map's lock. The listener hears of each
 * change of an item's status, after the lock is let go; it is neither parcelled nor saved.
 */
public class AudioCacheMap implements CacheStore, Parcelable {
	/**
	 * A mutable map like any other, so anything stored in it is seen by every user of EMPTY.
	 */
	public static final AudioCacheMap EMPTY = new AudioCacheMap();

	/**
	 * Keyed by url and read or written only while holding this object's lock.
	 */
	private final HashMap<String, CacheItem> items = new HashMap<String, CacheItem>();
	private CacheListener listener;

	public AudioCacheMap() {
	}

	/**
	 * Callers must hold the lock; it stores a default CacheItem on first use, so setters never
	 * meet null.
	 */
	private CacheItem itemFor(String url) {
		CacheItem item = items.get(url);
		if (item == null) {
			item = new CacheItem();
			items.put(url, item);
		}
		return item;
	}

	/**
	 * The listener is read under the lock but called outside it, so a listener that calls back
	 * into this map does not do so while the map's lock is held.
	 */
	private void notifyChange(String url, ItemStatus status) {
		CacheListener l;
		synchronized (this) {
			l = listener;
		}
		if (l != null) l.onStatusChanged(url, status);
	}

	@Override
	public synchronized CacheItem getItem(String url) {
		CacheItem item = items.get(url);
		// Hands out a new CacheItem made from the stored one, not the stored record itself.
		return (item != null) ? new CacheItem(item) : CacheItem.empty();
	}

	@Override
	public synchronized String getName(String url) {
		CacheItem item = items.get(url);
		return (item != null) ? item.getName() : "";
	}

	@Override
	public synchronized ItemStatus getStatus(String url) {
		CacheItem item = items.get(url);
		return (item != null) ? item.status : ItemStatus.NONE;
	}

	@Override
	public synchronized boolean isCached(String url) {
		CacheItem item = items.get(url);
		// A url known only through a status or progress update is not cached until
		// setItemAvailable(url, true).
		return item != null && item.available;
	}

	@Override
	public synchronized boolean isKnown(String url) {
		return items.containsKey(url);
	}

	@Override
	public String getCacheDirectory() {
		return new File(Environment.getExternalStorageDirectory(), "Audio43928/cache").getPath();
	}

	@Override
	public synchronized String getPath(String url) {
		CacheItem item = items.get(url);
		return (item != null) ? item.path : "";
	}

	/**
	 * A file in the cache folder named by the SHA-1 of the url, so each url has its own file,
	 * keeping the extension of the url's last segment when it has a short one.
	 */
	@Override
	public String generatePath(String url) {
		String name = url;
		int cut = name.indexOf('#');
		if (cut >= 0) name = name.substring(0, cut);
		cut = name.indexOf('?');
		if (cut >= 0) name = name.substring(0, cut);
		name = name.substring(name.lastIndexOf('/') + 1);
		int dot = name.lastIndexOf('.');
		String extension = "";
		// Only 1 to 5 letters or digits count: "song.flac" keeps ".flac", "clip.weird-ext" and
		// "noext" get none.
		if (dot >= 0 && name.substring(dot + 1).matches("[A-Za-z0-9]{1,5}")) {
			extension = name.substring(dot);
		}
		return new File(getCacheDirectory(), sha1(url) + extension).getPath();
	}

	private static String sha1(String text) {
		try {
			byte[] digest = MessageDigest.getInstance("SHA-1").digest(text.getBytes("UTF-8"));
			StringBuilder hex = new StringBuilder();
			for (byte b : digest) {
				// High nibble then low nibble, masked with 0xf so negative bytes give one digit
				// each; a 20-byte digest becomes 40 lowercase hex characters.
				hex.append(Character.forDigit((b >> 4) & 0xf, 16)).append(Character.forDigit(b & 0xf, 16));
			}
			return hex.toString();
		}
		catch (NoSuchAlgorithmException e) {
			// Java requires every platform to support SHA-1 and UTF-8, so these are rethrown
			// unchecked.
			throw new IllegalStateException(e);
		}
		catch (java.io.UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}

	@Override
	public synchronized void setItemAvailable(String url, boolean available) {
		itemFor(url).available = available;
	}

	@Override
	public synchronized void setItemPath(String url, String filepath) {
		// A null path is stored as "", so getPath and writeTo see a string.
		itemFor(url).path = (filepath != null) ? filepath : "";
	}

	@Override
	public void setItemStatus(String url, ItemStatus status) {
		synchronized (this) {
			CacheItem item = itemFor(url);
			// An unchanged status returns here, inside the lock, and nobody is notified.
			if (item.status == status) return;
			item.status = status;
		}
		notifyChange(url, status);
	}

	@Override
	public void setItemStatusWithProgress(String url, int progress, ItemStatus status) {
		synchronized (this) {
			CacheItem item = itemFor(url);
			// Progress is stored even when the status is unchanged, but only a status change
			// reaches the listener.
			item.progress = progress;
			if (item.status == status) return;
			item.status = status;
		}
		notifyChange(url, status);
	}

	@Override
	public synchronized void setListener(CacheListener listener) {
		this.listener = listener;
	}

	@Override
	public synchronized void setProgress(String url, int progress) {
		itemFor(url).progress = progress;
	}

	/* file format */

	public synchronized void writeTo(OutputStream out) throws IOException {
		// A JSONException becomes an IOException carrying only its message, so callers catch one
		// type; the stream is left open for the caller.
		try {
			JSONArray array = new JSONArray();
			for (Map.Entry<String, CacheItem> entry : items.entrySet()) {
				CacheItem item = entry.getValue();
				JSONObject object = new JSONObject();
				object.put("url", entry.getKey());
				object.put("path", item.path);
				object.put("available", item.available);
				object.put("status", item.status.name());
				object.put("progress", item.progress);
				array.put(object);
			}
			JSONObject root = new JSONObject();
			root.put("items", array);
			out.write(root.toString().getBytes("UTF-8"));
		}
		catch (JSONException e) {
			throw new IOException(e.getMessage());
		}
	}

	/** Reads what writeTo wrote; anything else is an IOException. */
	public static AudioCacheMap readFrom(InputStream in) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		int count;
		while ((count = in.read(buffer)) != -1) {
			bytes.write(buffer, 0, count);
		}
		AudioCacheMap map = new AudioCacheMap();
		try {
			// Every field is required: one missing field or bad entry fails the whole read, and no
			// partial map is returned.
			JSONArray array = new JSONObject(bytes.toString("UTF-8")).getJSONArray("items");
			for (int i = 0; i < array.length(); i++) {
				JSONObject object = array.getJSONObject(i);
				CacheItem item = new CacheItem();
				item.path = object.getString("path");
				item.available = object.getBoolean("available");
				item.status = ItemStatus.valueOf(object.getString("status"));
				item.progress = object.getInt("progress");
				// If the file lists a url twice, the later entry wins.
				map.items.put(object.getString("url"), item);
			}
		}
		catch (JSONException e) {
			throw new IOException(e.getMessage());
		}
		catch (IllegalArgumentException e) {
			throw new IOException(e.getMessage());
		}
		return map;
	}

	/* Parcelable */

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public synchronized void writeToParcel(Parcel dest, int flags) {
		// The order here (count, then per entry url, path, available as 1 or 0, status name,
		// progress) must match createFromParcel exactly; the listener is not written.
		dest.writeInt(items.size());
		for (Map.Entry<String, CacheItem> entry : items.entrySet()) {
			CacheItem item = entry.getValue();
			dest.writeString(entry.getKey());
			dest.writeString(item.path);
			dest.writeInt(item.available ? 1 : 0);
			dest.writeString(item.status.name());
			dest.writeInt(item.progress);
		}
	}

	public static final Parcelable.Creator<AudioCacheMap> CREATOR = new Parcelable.Creator<AudioCacheMap>() {
		@Override
		public AudioCacheMap createFromParcel(Parcel source) {
			AudioCacheMap map = new AudioCacheMap();
			int size = source.readInt();
			for (int i = 0; i < size; i++) {
				String url = source.readString();
				CacheItem item = new CacheItem();
				item.path = source.readString();
				item.available = source.readInt() != 0;
				// The status travels by name, so both sides need the same ItemStatus constants.
				item.status = ItemStatus.valueOf(source.readString());
				item.progress = source.readInt();
				map.items.put(url, item);
			}
			return map;
		}

		@Override
		public AudioCacheMap[] newArray(int size) {
			return new AudioCacheMap[size];
		}
	};
}
