package com.renlaria.android;

import android.app.Activity;

import java.lang.ref.WeakReference;

/** Remembers the activity last shown to the user and when it was shown. */
public class AppStateTracker {

	private static WeakReference<Activity> current = new WeakReference<>(null);
	private static long lastResumeTime;

	public static void onActivityResumed(Activity activity) {
		current = new WeakReference<>(activity);
		lastResumeTime = System.currentTimeMillis();
	}
}
