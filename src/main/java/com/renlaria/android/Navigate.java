/*
 * Turns a screen name into navigation: "PhotoViewerFragment" opens PhotoViewerActivity with the
 * name and args as extras, and any other name is resolved to a class by FragmentWrapperActivity
 * and opened through the navigation package's Navigate.
 */
package com.renlaria.android;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class Navigate {

	public static void to(String name, Bundle args, Activity activity) {
		to(name, args, activity, false, -1, -1);
	}

	public static void to(String name, Bundle args, Activity activity, boolean transparent, int enterAnim, int exitAnim) {
		try {
			if ("PhotoViewerFragment".equals(name))
				activity.startActivity(new Intent(activity, PhotoViewerActivity.class).putExtra("class", name).putExtra("args", args));
			else
				com.renlaria.android.navigation.Navigate.to(FragmentWrapperActivity.findClass(name), args, activity, transparent);
			// -1 for both keeps the default transition; if only one is given, the other is passed
			// as 0, which Android treats as no animation for that side.
			if (enterAnim != -1 || exitAnim != -1)
				activity.overridePendingTransition(Math.max(enterAnim, 0), Math.max(exitAnim, 0));
		} catch (ClassNotFoundException x) {
			// An unknown name is only logged, and nothing opens.
			Log.w("vk", x);
		}
	}
}
