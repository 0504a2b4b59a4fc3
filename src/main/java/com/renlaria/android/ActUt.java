/*
 * Decides when the PIN lock must show by counting resumed activities and remembering when the last
 * one paused. It also keeps a list of registered activities so that finishAll can close every one
 * of them at once.
 */
package com.renlaria.android;

import android.app.Activity;
import android.os.SystemClock;

import java.util.ArrayList;

public class ActUt {

	private static final ArrayList<Activity> activities = new ArrayList<>();
	private static int resumed;
	private static long pausedAt;

	static void add(Activity activity) {
		activities.add(activity);
	}

	static void remove(Activity activity) {
		activities.remove(activity);
	}

	public static boolean activityResumed() {
		// The lock shows only on the first resume after all activities have paused, and only when
		// a PIN is set. It also needs one of three things: the app never paused, the PIN was not
		// entered, or a non-manual timeout has passed (for example, a time of 60000 and a pause
		// 90000 ms ago).
		boolean lock = resumed == 0 && PinCodeData.pinCode() && (pausedAt == 0 || !PinCodeData.entered()
				|| PinCodeData.getTime() != PinCodeData.MANUAL && SystemClock.elapsedRealtime() - pausedAt > PinCodeData.getTime());
		resumed++;
		return lock;
	}

	public static void activityPaused() {
		if (resumed > 0)
			resumed--;
		if (resumed == 0)
			pausedAt = SystemClock.elapsedRealtime();
	}

	public static void finishAll() {
		// Loops over a copy, so the list may change while the activities finish.
		for (Activity activity : new ArrayList<>(activities))
			activity.finish();
	}
}
