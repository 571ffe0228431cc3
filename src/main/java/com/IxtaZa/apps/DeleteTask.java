package com.IxtaZa.apps;

import android.os.AsyncTask;

import java.io.File;

/**
 * Deletes one cached file off the UI thread, executed with its path, and tells the listener
 * whether the file is gone.
 */
final class DeleteTask extends AsyncTask<String, Void, Boolean> {
	private final DeleteTaskListener listener;

	DeleteTask(DeleteTaskListener listener) {
		this.listener = listener;
	}

	@Override
	protected Boolean doInBackground(String... paths) {
		File file = new File(paths[0]);
		return file.delete() || !file.exists();
	}

	@Override
	protected void onPostExecute(Boolean deleted) {
		listener.onDeleteFinished(deleted);
	}
}
