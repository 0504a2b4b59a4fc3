package com.renlaria.android;

import android.content.Context;

/**
 * Stands in for push registration (GCM): no push service is reachable here, so registering only
 * records the state in the "gcm" preferences.
 */
public class C2DM {

	public static void start() {
		VKApplication.context.getSharedPreferences("gcm", Context.MODE_PRIVATE).edit().putBoolean("registered", true).commit();
	}

	public static boolean stop() {
		boolean registered = VKApplication.context.getSharedPreferences("gcm", Context.MODE_PRIVATE).getBoolean("registered", false);
		VKApplication.context.getSharedPreferences("gcm", Context.MODE_PRIVATE).edit().putBoolean("registered", false).commit();
		return registered;
	}
}
