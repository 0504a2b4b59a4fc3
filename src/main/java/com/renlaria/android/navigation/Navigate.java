/*
 * Starts the fragment wrapper activity for a class and its arguments; the three-argument form is
 * never transparent.
 */
package com.renlaria.android.navigation;

import android.app.Activity;
import android.os.Bundle;

public class Navigate {

	public static void to(Class<?> cls, Bundle args, Activity activity) {
		to(cls, args, activity, false);
	}

	public static void to(Class<?> cls, Bundle args, Activity activity, boolean transparent) {
		activity.startActivity(new Navigator(cls).args(args).transparent(transparent).intent(activity));
	}
}
