/*
 * Reads the active network from ConnectivityManager and reduces it to a connected flag or a
 * NetType. Both public methods go through activeNetwork, so a missing service and a missing
 * network give the same answer.
 */
package org.obvelia.net;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/** The phone's network state, from ConnectivityManager. */
public class NetUtil {
	public static boolean isNetConnected(Context context) {
		NetworkInfo info = activeNetwork(context);
		return info != null && info.isConnected();
	}

	public static NetType netConnectType(Context context) {
		NetworkInfo info = activeNetwork(context);
		// This check comes first, so a network that exists but is not connected reports NONE
		// instead of its type.
		if (info == null || !info.isConnected()) return NetType.NONE;
		if (info.getType() == ConnectivityManager.TYPE_WIFI) return NetType.WIFI;
		if (info.getType() == ConnectivityManager.TYPE_MOBILE) return NetType.MOBILE;
		return NetType.OTHER;
	}

	static NetworkInfo activeNetwork(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		return cm == null ? null : cm.getActiveNetworkInfo();
	}
}
