package com.IxtaZa.apps;

import android.app.IntentService;
import android.content.Intent;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

/**
 * Reads the app's private file FILENAME, as AudioCacheSaver wrote it, on its worker thread and
 * broadcasts LOADED with FILENAME and the map as AUDIO_CACHE. A file that is not there yet loads
 * an empty map; one that cannot be read broadcasts ERROR with FILENAME.
 */
public class AudioCacheLoader extends IntentService {
	private static final String BROADCAST = "com.IxtaZa.apps.AudioCacheLoader.broadcast.";

	public AudioCacheLoader() {
		super("AudioCacheLoader");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent == null) return;
		String filename = intent.getStringExtra("com.IxtaZa.apps.extra.FILENAME");
		if (filename == null || filename.length() == 0) return;
		File file = getFileStreamPath(filename);
		AudioCacheMap map = null;
		if (!file.exists()) {
			map = new AudioCacheMap();
		}
		else {
			try {
				FileInputStream in = new FileInputStream(file);
				try {
					map = AudioCacheMap.readFrom(in);
				}
				finally {
					in.close();
				}
			}
			catch (IOException e) {
				map = null;
			}
		}
		Intent result = new Intent(BROADCAST + ((map != null) ? "LOADED" : "ERROR"));
		result.addCategory(Intent.CATEGORY_DEFAULT);
		result.putExtra("com.IxtaZa.apps.extra.FILENAME", filename);
		if (map != null) result.putExtra("com.IxtaZa.apps.extra.AUDIO_CACHE", map);
		FileDownloader.send(this, result);
	}
}
