/*
 * Reports whether the device has a connected network, asking ConnectivityManager for the active
 * one.
 */
package org.dorvivia.lib.mobile;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * 网络状态
 */
public class NetWork {

	/**
	 * 判断是否有可用网络: true when the active network is connected.
	 */
	public static boolean isNetworkAvailable(Context context) {
		// A null context or a missing connectivity service counts as offline instead of throwing.
		if (context == null) {
			return false;
		}
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (cm == null) {
			return false;
		}
		NetworkInfo info = cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}
}
