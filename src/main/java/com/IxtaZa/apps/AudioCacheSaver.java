package com.IxtaZa.apps;

import android.app.IntentService;
import android.content.Intent;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Writes the parcelled AUDIO_CACHE map to the app's private file FILENAME on its worker thread,
 * through a temporary file so a failed write leaves the old one whole, then broadcasts SAVED or
 * ERROR with FILENAME.
 */
public class AudioCacheSaver extends IntentService {
	private static final String BROADCAST = "com.IxtaZa.apps.AudioCacheSaver.broadcast.";

	public AudioCacheSaver() {
		super("AudioCacheSaver");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent == null) return;
		String filename = intent.getStringExtra("com.IxtaZa.apps.extra.FILENAME");
		if (filename == null || filename.length() == 0) return;
		AudioCacheMap map = (AudioCacheMap) intent.getParcelableExtra("com.IxtaZa.apps.extra.AUDIO_CACHE");
		boolean saved = false;
		if (map != null) {
			File file = getFileStreamPath(filename);
			File temporary = new File(file.getPath() + ".tmp");
			try {
				FileOutputStream out = new FileOutputStream(temporary);
				try {
					map.writeTo(out);
					out.getFD().sync();
				}
				finally {
					out.close();
				}
				saved = temporary.renameTo(file);
			}
			catch (IOException e) {
				saved = false;
			}
			if (!saved) temporary.delete();
		}
		Intent result = new Intent(BROADCAST + (saved ? "SAVED" : "ERROR"));
		result.addCategory(Intent.CATEGORY_DEFAULT);
		result.putExtra("com.IxtaZa.apps.extra.FILENAME", filename);
		FileDownloader.send(this, result);
	}
}
