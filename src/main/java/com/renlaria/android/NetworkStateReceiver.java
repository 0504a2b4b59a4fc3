/*
 * Classifies the active connection, read from ConnectivityManager through the application context
 * on every call, into a short label: "none", "wifi", "ethernet", "edge", "lte", "3g" or "other".
 * isMobile and isHighSpeed are built on the same lookup.
 */
package com.renlaria.android;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

public class NetworkStateReceiver {

	private static NetworkInfo info() {
		ConnectivityManager cm = (ConnectivityManager) VKApplication.context.getSystemService(Context.CONNECTIVITY_SERVICE);
		return cm != null ? cm.getActiveNetworkInfo() : null;
	}

	public static String getNetworkType() {
		NetworkInfo info = info();
		// A missing active network and one that exists but is not connected both give "none".
		if (info == null || !info.isConnected())
			return "none";
		switch (info.getType()) {
			case ConnectivityManager.TYPE_WIFI:
				return "wifi";
			case ConnectivityManager.TYPE_ETHERNET:
				return "ethernet";
			case ConnectivityManager.TYPE_MOBILE:
				switch (info.getSubtype()) {
					case TelephonyManager.NETWORK_TYPE_GPRS:
					case TelephonyManager.NETWORK_TYPE_EDGE:
					case TelephonyManager.NETWORK_TYPE_CDMA:
					case TelephonyManager.NETWORK_TYPE_1xRTT:
					case TelephonyManager.NETWORK_TYPE_IDEN:
						return "edge";
					case TelephonyManager.NETWORK_TYPE_LTE:
						return "lte";
					// Any other mobile subtype, including an unknown one, is reported as "3g".
					default:
						return "3g";
				}
			default:
				return "other";
		}
	}

	public static boolean isMobile() {
		NetworkInfo info = info();
		return info != null && info.getType() == ConnectivityManager.TYPE_MOBILE;
	}

	/**
	 * Only "edge" counts as slow, so "none", "wifi" and "other" all return true.
	 */
	public static boolean isHighSpeed() {
		return !"edge".equals(getNetworkType());
	}
}
