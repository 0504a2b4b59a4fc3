/*
 * Reaches action bar internals that have no public API: one call toggles show/hide animation
 * through reflection, the other finds the action bar view by resource id in the window's decor.
 */
package com.renlaria.android.ui;

import android.app.ActionBar;
import android.app.Activity;
import android.content.res.Resources;
import android.view.View;

import com.renlaria.android.Log;

public class ActionBarHacks {

	public static void setShowHideAnimationsEnabled(ActionBar bar, boolean enabled) {
		try {
			bar.getClass().getMethod("setShowHideAnimationEnabled", boolean.class).invoke(bar, enabled);
		} catch (Exception x) {
			// Any failure, such as the method being absent on this ActionBar class, is only
			// logged.
			Log.w("vk", x);
		}
	}

	public static View getActionBar(Activity activity) {
		View decor = activity.getWindow().getDecorView();
		View bar = decor.findViewById(Resources.getSystem().getIdentifier("action_bar", "id", "android"));
		// Falls back to an id of the same name in the app's own package when the platform id finds
		// no view.
		if (bar == null)
			bar = decor.findViewById(activity.getResources().getIdentifier("action_bar", "id", activity.getPackageName()));
		return bar;
	}
}
