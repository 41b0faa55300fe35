/*
 * Asks the system ConnectivityManager for the active network and reports whether it is connected;
 * a missing manager or no active network gives false.
 */
package fr.quavero.api.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import fr.quavero.api.QuaveroAPI;

/**
 * Network state helpers (needs the ACCESS_NETWORK_STATE permission).
 */
public class NetworkUtils {

	static {
		QuaveroAPI.validate();
	}

	public static boolean isConnected(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = manager != null ? manager.getActiveNetworkInfo() : null;
		return info != null && info.isConnected();
	}
}
