package com.IxtaZa.apps;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Whether a network connection is up, as the system's ConnectivityManager reports it. Its callers
 * have no Context at hand, so the cache service's context is registered here when the service is
 * created (see ServiceCacheListener); until then nothing is known and the network counts as up.
 */
final class NetworkChecker {
	private static volatile Context context;

	private NetworkChecker() {
	}

	static void setContext(Context c) {
		Context app = c.getApplicationContext();
		context = (app != null) ? app : c;
	}

	static boolean isAvailable() {
		Context c = context;
		if (c == null) {
			return true;
		}
		ConnectivityManager manager = (ConnectivityManager) c.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (manager == null) {
			return false;
		}
		NetworkInfo info = manager.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}
}
