/*
 * A bound and started Android service that holds an in-memory audio cache and drives three worker
 * services through intents: AudioCacheSaver, AudioCacheLoader and FileDownloader. Work is started
 * with startService, and results come back as broadcasts to three receivers registered in
 * onCreate. Those receivers write this class's package-private state and cache directly, and the
 * service rebroadcasts outcomes under its own AudioCache actions. Switching cache files is
 * sequenced: the loaded file is saved first, then pendingFileName is loaded. The CacheStore
 * methods forward to cache and fall back to neutral defaults when it is null.
 */
package com.IxtaZa.apps;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;

import java.io.File;
import java.util.ArrayList;

public class AudioCacheService extends Service implements CacheStore {
	
	/**
	 * Replaced by AudioCacheLoaderReceiver after each completed load and set to null in onDestroy,
	 * which is why every use checks it.
	 */
	CacheStore cache;
	/**
	 * Only stored by setListener; it is not passed on to cache.
	 */
	CacheListener listener;
	
	private final Handler handler = new Handler();
	

	private FileDownloaderReceiver downloaderReceiver;
	private AudioCacheSaverReceiver saverReceiver;
	private AudioCacheLoaderReceiver loaderReceiver;
	
	
	/**
	 * Name of the file whose contents are in cache; "" means nothing is loaded, so switchCache
	 * loads directly instead of saving first.
	 */
	String loadedFileName = "";
	/**
	 * File to load once the running save finishes; "" means none.
	 */
	String pendingFileName = "";
	boolean loading;
	boolean saving;
	/**
	 * Names of the load or save in progress, "" when idle once onCreate has run; they suppress
	 * duplicate requests and are matched against incoming result broadcasts.
	 */
	String loadingFileName;
	String savingFileName;
	
	public AudioCacheService() {
		cache = new AudioCacheMap();
	}
	
	/**
	 * From TIRAMISU on, registration takes an export flag, and RECEIVER_NOT_EXPORTED limits
	 * delivery to broadcasts from this app; older versions use the two-argument form.
	 */
	private void registerAppReceiver(BroadcastReceiver receiver, IntentFilter filter) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
		}
		else {
			registerReceiver(receiver, filter);
		}
	}
	
	/**
	 * Parcels the whole cache into an intent for AudioCacheSaver; the result arrives through
	 * AudioCacheSaverReceiver. The cast requires cache to be an AudioCacheMap. Nothing happens for
	 * an empty name, a null cache, or a name already being saved.
	 */
	private void saveCache(String filename) {
		if (filename != null && filename.length() > 0) {
			if (cache != null) {
				// don't re-save a file that is already being saved
				if (!filename.equals(savingFileName)) {
					Intent intent = new Intent(this, AudioCacheSaver.class);
					intent.putExtra("com.IxtaZa.apps.extra.AUDIO_CACHE", (AudioCacheMap) cache);
					intent.putExtra("com.IxtaZa.apps.extra.FILENAME", filename);
					// The state is set before startService so that the saver's result broadcast
					// matches savingFileName.
					saving = true;
					savingFileName = filename;
					startService(intent);
				}
			}
		}
	}
	
	final void broadcastSaved(String filename) {
		Intent intent = new Intent();
		intent.setAction("com.IxtaZa.apps.AudioCache.broadcast.SAVED");
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra("com.IxtaZa.apps.extra.FILENAME", filename);
		sendBroadcast(intent);
	}

	/**
	 * The ERROR action is shared with broadcastFileError and broadcastErrorMessage; this variant
	 * sets FILE to "".
	 */
	final void broadcastError() {
		Intent intent = new Intent();
		intent.setAction("com.IxtaZa.apps.AudioCache.broadcast.ERROR");
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra("com.IxtaZa.apps.extra.FILE", "");
		sendBroadcast(intent);
	}

	final void broadcastFileError(String filename) {
		Intent intent = new Intent();
		intent.setAction("com.IxtaZa.apps.AudioCache.broadcast.ERROR");
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra("com.IxtaZa.apps.extra.FILE", filename);
		sendBroadcast(intent);
	}

	final void broadcastLoaded(String filename) {
		Intent intent = new Intent();
		intent.setAction("com.IxtaZa.apps.AudioCache.broadcast.LOADED");
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra("com.IxtaZa.apps.extra.FILENAME", filename);
		sendBroadcast(intent);
	}
	
	final void broadcastCancelled(String filename) {
		Intent intent = new Intent();
		intent.setAction("com.IxtaZa.apps.AudioCache.broadcast.CANCELLED");
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra("com.IxtaZa.apps.extra.FILENAME", filename);
		sendBroadcast(intent);
	}
	
	final void broadcastErrorMessage(String itemname, String errorMessage) {
		Intent intent = new Intent();
		intent.setAction("com.IxtaZa.apps.AudioCache.broadcast.ERROR");
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra("com.IxtaZa.apps.extra.ERROR_MESSAGE", errorMessage);
		intent.putExtra("com.IxtaZa.apps.extra.FILE", itemname);
		sendBroadcast(intent);
	}
	
	final void broadcastStatusChange(String itemname, ItemStatus status) {
		Intent intent = new Intent();
		intent.setAction("com.IxtaZa.apps.AudioCache.broadcast.STATUS_CHANGE");
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		// The status travels as its enum name string.
		intent.putExtra("com.IxtaZa.apps.extra.STATUS", status.name());
		intent.putExtra("com.IxtaZa.apps.extra.FILE", itemname);
		sendBroadcast(intent);
	}
	
	final void broadcastDownloading(String url, String path) {
		Intent intent = new Intent();
		intent.setAction("com.IxtaZa.apps.AudioCache.broadcast.DOWNLOADING");
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra("com.IxtaZa.apps.extra.FROM_URI", url);
		intent.putExtra("com.IxtaZa.apps.extra.TO_PATH", path);
		sendBroadcast(intent);
	}
	
	
	final void broadcastDownloaded(String url, String path, boolean autoplay) {
		Intent intent = new Intent();
		intent.setAction("com.IxtaZa.apps.AudioCache.broadcast.DOWNLOADED");
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra("com.IxtaZa.apps.extra.FROM_URI", url);
		intent.putExtra("com.IxtaZa.apps.extra.TO_PATH", path);
		intent.putExtra("com.IxtaZa.apps.extra.AUTOPLAY", autoplay);
		sendBroadcast(intent);
	}

	final void broadcastDeleted(String url, String path) {
		Intent intent = new Intent();
		intent.setAction("com.IxtaZa.apps.AudioCache.broadcast.DELETED");
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra("com.IxtaZa.apps.extra.FROM_URI", url);
		intent.putExtra("com.IxtaZa.apps.extra.TO_PATH", path);
		sendBroadcast(intent);
	}

	/** Initiate deletion of the file stored in our cache at location url */
	public final boolean deleteCache(String url) {
		// Returns false when cache is null, url is empty, NetworkChecker reports no network, or
		// url is not cached. Otherwise it returns true even when the path is empty or when
		// deletion is still pending, so true does not report whether a file was removed.
		boolean result = false;
		if (cache != null) {
			if (url != null && url.length() > 0) {
				if (NetworkChecker.isAvailable()) {
					if (cache.isCached(url)) {
						result = true;
						String path = cache.getPath(url);
						if (path != null && path.length() > 0) {
							File file = new File(path);
							if (file.exists()) {
								// use file deleter task to delete it asynchronously
								DeleteTaskListener deleteTaskListener = new DeleteTaskListener(this, url, path);
								// The listener is given the service, url and path.
								DeleteTask deleteTask = new DeleteTask(deleteTaskListener);
								deleteTask.execute(path);
							}
							else {
								// file doesn't exist, but mark it as not available anyway
								cache.setItemAvailable(url, false);
								cache.setItemStatus(url, ItemStatus.READY);
							}
						}
					}			
				}
			}
		}
		return result;
	}
	
	/**
	 * Only the filename goes to AudioCacheLoader; the loaded map comes back through
	 * AudioCacheLoaderReceiver, which replaces cache. Nothing happens for an empty name, a null
	 * cache, or a name already loading.
	 */
	final void loadCache(String filename) {
		if (filename != null && filename.length() > 0) {
			if (cache != null) {
				// don't re-load a file which is already loading
				if (!filename.equals(loadingFileName)) {
					Intent intent = new Intent(this, AudioCacheLoader.class);
					intent.putExtra("com.IxtaZa.apps.extra.FILENAME", filename);
					// The state is set before startService so the LOADED broadcast for this name
					// is accepted.
					loading = true;
					loadingFileName = filename;
					startService(intent);
					// the pending file is being loaded now, so it is no longer pending
					if (filename.equals(pendingFileName)) pendingFileName = "";
				}
			}
		}
	}
	

	
	/**
	 * Download the file represented by url into the cache folder, sending an
	 * "audio/*" Accept header and rejecting text/html responses. If the file is
	 * already cached and overwrite is false, only broadcasts that it is already
	 * in the cache.
	 */
	public final boolean download(String url, boolean overwrite, boolean autoplay) {
		// Returns false for a null cache, an empty url or no network; returns true when the file
		// is already present or a download was requested.
		if (cache == null) return false;
		if (url == null || url.length() == 0) return false;
		
		// don't overwrite if file already exists, unless overwrite explicitly requested
		if (!overwrite && cache.isCached(url)) {
			String path = cache.getPath(url);
			// When the item is cached but its file is gone, execution falls through and the file
			// is downloaded again.
			File file = new File(path);
			// if the file is actually present, don't overwrite it
			if (file.exists()) {
				// mark the item as ready
				cache.setItemStatus(url, ItemStatus.READY);
				// broadcast already in cache
				Intent intent = new Intent();
				intent.setAction("com.IxtaZa.apps.AudioCache.broadcast.ALREADY_IN_CACHE");
				intent.addCategory(Intent.CATEGORY_DEFAULT);
				intent.putExtra("com.IxtaZa.apps.extra.FROM_URI", url);
				intent.putExtra("com.IxtaZa.apps.extra.TO_PATH", path);
				intent.putExtra("com.IxtaZa.apps.extra.AUTOPLAY", autoplay);
				sendBroadcast(intent);
				return true;
			}
		}
		
		if (NetworkChecker.isAvailable()) {
			// queue the file
			cache.setItemStatus(url, ItemStatus.QUEUED);
			// if the cache directory does not exist, create it
			File cacheDirectory = new File(cache.getCacheDirectory());
			// The mkdirs result is ignored; it also returns false when the directory already
			// exists.
			cacheDirectory.mkdirs();
			// generate a filename and record the path we used in the cache item
			String path = cache.generatePath(url);
			cache.setItemPath(url, path);

			Intent intent = new Intent(this, FileDownloader.class);
			intent.putExtra("com.IxtaZa.apps.extra.FROM_URI", url);
			// The path is read back from the cache, so the downloader gets whatever path the store
			// now holds for url.
			intent.putExtra("com.IxtaZa.apps.extra.TO_PATH", cache.getPath(url));
			intent.putExtra("com.IxtaZa.apps.extra.ACCEPT_HEADER", "audio/*");
			intent.putExtra("com.IxtaZa.apps.extra.AUTOPLAY", autoplay);
			intent.putExtra("com.IxtaZa.apps.extra.OVERWRITE", false);
			ArrayList<String> banned = new ArrayList<String>();
			banned.add("text/html");
			intent.putStringArrayListExtra("com.IxtaZa.apps.extra.UNACCEPTABLE_MIME_TYPES", banned);
			
			startService(intent);
			return true;
		}
		return false;
	}

	
	/* CacheStore */
	
	@Override
	public final CacheItem getItem(String url) {
		// These delegates return an empty item, "", NONE or false when cache is null, as it is
		// after onDestroy.
		return (cache != null) ? cache.getItem(url) : CacheItem.empty();
	}

	@Override
	public final String getName(String url) {
		return (cache != null) ? cache.getName(url) : "";
	}

	@Override
	public final ItemStatus getStatus(String url) {
		return (cache != null) ? cache.getStatus(url) : ItemStatus.NONE;
	}

	@Override
	public final boolean isCached(String url) {
		return (cache != null) ? cache.isCached(url) : false;
	}

	@Override
	public final boolean isKnown(String url) {
		return (cache != null) ? cache.isKnown(url) : false;
	}

	@Override
	public final String getCacheDirectory() {
		return (cache != null) ? cache.getCacheDirectory() : "";
	}

	@Override
	public final String getPath(String url) {
		return (cache != null) ? cache.getPath(url) : "";
	}

	@Override
	public final String generatePath(String url) {
		return (cache != null) ? cache.generatePath(url) : "";
	}

	@Override
	public final void setItemAvailable(String url, boolean available) {
		if (cache != null) cache.setItemAvailable(url, available);
	}

	@Override
	public final void setItemPath(String url, String filepath) {
		if (cache != null) cache.setItemPath(url, filepath);
	}

	@Override
	public final void setItemStatus(String url, ItemStatus status) {
		if (cache != null) cache.setItemStatus(url, status);
	}
	
	@Override
	public final void setItemStatusWithProgress(String url, int progress, ItemStatus status) {
		if (cache != null) cache.setItemStatusWithProgress(url, progress, status);
	}

	@Override
	public final void setListener(CacheListener listener) {
		// The listener stays on the service; the inner cache keeps the ServiceCacheListener set in
		// onCreate.
		this.listener = listener;
	}

	@Override
	public final void setProgress(String url, int progress) {
		if (cache != null) cache.setProgress(url, progress);
	}

	
	/**
	 * With no file loaded, filename is loaded at once. With a different file loaded, say "a"
	 * loaded and "b" requested, "b" becomes pending and "a" is saved; AudioCacheSaverReceiver then
	 * loads "b". Asking for the loaded file again clears any pending file instead.
	 */
	public final void switchCache(String filename) {
		if (filename != null && filename.length() > 0) {
			if (loadedFileName == null || loadedFileName.length() == 0) {
				loadCache(filename);
			}
			else if (!filename.equals(loadedFileName)) {
				// save the filename to load once saving completes
				pendingFileName = filename;
				saveCache(loadedFileName);
			}
			else { // filename equals loadedFileName
				// make sure no other pending file gets preference and overrides this
				pendingFileName = "";
			}
		}
	}
	
	public final void cancelDownload(String url) {
		if (cache == null) return;
		if (url == null || url.length() == 0) return;
		
		ItemStatus status = cache.getStatus(url);
		// A cancel is requested only when the status is DOWNLOADING, so QUEUED items are left
		// alone; the outcome arrives as a CANCELLED broadcast to FileDownloaderReceiver.
		if (status != ItemStatus.QUEUED && status == ItemStatus.DOWNLOADING) {
			Intent cancelIntent = new Intent("com.IxtaZa.apps.FileDownloader.action.CANCEL", null, this, FileDownloader.class);
			cancelIntent.putExtra("com.IxtaZa.apps.extra.FROM_URI", url);
			startService(cancelIntent);
		}
	}
	
	/* service stuff */
	
	@Override
	public IBinder onBind(Intent intent) {
		// Each bind gets a new ServiceBinder wrapping this service.
		return new ServiceBinder(this);
	}

	
	@Override
	public void onCreate() {
		// A new map is built if cache is null or is the shared EMPTY instance.
		if (cache == null || cache == AudioCacheMap.EMPTY) {
			cache = new AudioCacheMap();
		}
		// The listener is attached to the current store; AudioCacheLoaderReceiver attaches its own
		// to each newly loaded map.
		cache.setListener(new ServiceCacheListener(this));
		if (downloaderReceiver == null) {
			IntentFilter filter = new IntentFilter("com.IxtaZa.apps.FileDownloader.broadcast.DOWNLOADED");
			filter.addAction("com.IxtaZa.apps.FileDownloader.broadcast.DOWNLOADING");
			filter.addAction("com.IxtaZa.apps.FileDownloader.broadcast.CANCELLED");
			filter.addAction("com.IxtaZa.apps.FileDownloader.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			downloaderReceiver = new FileDownloaderReceiver(this);
			if (downloaderReceiver != null) {
				registerAppReceiver(downloaderReceiver, filter);
			}
		}
		if (saverReceiver == null) {
			IntentFilter filter = new IntentFilter("com.IxtaZa.apps.AudioCacheSaver.broadcast.SAVED");
			filter.addAction("com.IxtaZa.apps.AudioCacheSaver.broadcast.CANCELLED");
			filter.addAction("com.IxtaZa.apps.AudioCacheSaver.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			saverReceiver = new AudioCacheSaverReceiver(this);
			if (saverReceiver != null) {
				registerAppReceiver(saverReceiver, filter);
				// Starts the saving and loading names at "" so that the equality checks in
				// saveCache, loadCache and the receivers work on strings.
				saving = false;
				savingFileName = "";
			}
		}
		if (loaderReceiver == null) {
			IntentFilter filter = new IntentFilter("com.IxtaZa.apps.AudioCacheLoader.broadcast.LOADED");
			filter.addAction("com.IxtaZa.apps.AudioCacheLoader.broadcast.CANCELLED");
			filter.addAction("com.IxtaZa.apps.AudioCacheLoader.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			loaderReceiver = new AudioCacheLoaderReceiver(this);
			if (loaderReceiver != null) {
				registerAppReceiver(loaderReceiver, filter);
				loading = false;
				loadingFileName = "";
			}
		}
	}


	@Override
	public boolean onUnbind(Intent intent) {
		// Returning true makes the system call onRebind when clients bind again.
		return true;
	}
	
	@Override
	public void onDestroy() {
		// The receivers are unregistered first, so no result broadcast changes state during
		// teardown.
		if (downloaderReceiver != null) {
			unregisterReceiver(downloaderReceiver);
			downloaderReceiver = null;
		}
		if (saverReceiver != null) {
			unregisterReceiver(saverReceiver);
			saverReceiver = null;
			saving = false;
			// The name is reset before saveCache below, so its already-saving check cannot skip
			// the final save.
			savingFileName = "";
		}
		if (loaderReceiver != null) {
			unregisterReceiver(loaderReceiver);
			loaderReceiver = null;
			loading = false;
			loadingFileName = "";
		}
		// This must run before cache is nulled, because saveCache puts cache into the intent; with
		// no file loaded ("") the call does nothing.
		saveCache(loadedFileName);
		if (cache != null) cache.setListener(null);
		cache = null;
	}
	
	/**
	 * START_NOT_STICKY means the system will not recreate the service with a null intent after
	 * killing it.
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		String action = intent.getAction();
		if (action.equals("com.IxtaZa.apps.AudioCache.action.START")) {
			// nothing to do
		} 
		else if (action.equals("com.IxtaZa.apps.AudioCache.action.SAVE_CACHE")) {
			String filename = intent.getStringExtra("com.IxtaZa.apps.extra.FILENAME");
			if (filename == null || filename.length() == 0) {
				// A missing or empty FILENAME falls back to this default cache file; the
				// LOAD_CACHE branch does the same.
				filename = "com.IxtaZa.apps_cache.dat";
			}
			saveCache(filename);
		}
		else if (action.equals("com.IxtaZa.apps.AudioCache.action.LOAD_CACHE")) {
			String filename = intent.getStringExtra("com.IxtaZa.apps.extra.FILENAME");
			if (filename == null || filename.length() == 0) {
				filename = "com.IxtaZa.apps_cache.dat";
			}
			loadCache(filename);
		}
		else if (action.equals("com.IxtaZa.apps.AudioCache.action.SET_ITEM")) {
			// nothing to do
		}
		else if (action.equals("com.IxtaZa.apps.AudioCache.action.DOWNLOAD")) {
			String url = intent.getStringExtra("com.IxtaZa.apps.extra.FROM_URI"); // remote uri = url
			boolean overwrite = intent.getBooleanExtra("com.IxtaZa.apps.extra.OVERWRITE", false);
			boolean autoplay = intent.getBooleanExtra("com.IxtaZa.apps.extra.AUTOPLAY", false);
			
			// The boolean result is ignored; failures leave no broadcast from this path.
			download(url, overwrite, autoplay);
		}
		else if (action.equals("com.IxtaZa.apps.AudioCache.action.DELETE")) {
			String url = intent.getStringExtra("com.IxtaZa.apps.extra.FROM_URI"); // remote uri = url
			
			deleteCache(url);
		}
		return START_NOT_STICKY;
	}
	
}
