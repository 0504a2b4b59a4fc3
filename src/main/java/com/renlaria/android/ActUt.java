package com.renlaria.android;

import android.app.Activity;

import java.util.ArrayList;

public class ActUt {

	private static final ArrayList<Activity> activities = new ArrayList<>();
	private static int resumed;

	static void add(Activity activity) {
		activities.add(activity);
	}

	static void remove(Activity activity) {
		activities.remove(activity);
	}

	public static void activityResumed() {
		resumed++;
	}

	public static void activityPaused() {
		if (resumed > 0)
			resumed--;
	}

	public static void finishAll() {
		for (Activity activity : new ArrayList<>(activities))
			activity.finish();
	}
}
