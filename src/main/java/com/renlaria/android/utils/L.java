/*
 * Logs under the fixed tag vk, with an empty message for errors.
 */
package com.renlaria.android.utils;

import com.renlaria.android.Log;

public class L {

	private static final String TAG = "vk";

	public static void e(Throwable x) {
		Log.e(TAG, "", x);
	}

	public static void w(String msg) {
		Log.w(TAG, msg);
	}
}
