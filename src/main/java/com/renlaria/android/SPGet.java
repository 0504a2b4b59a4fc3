/*
 * Shortcut to the app's default SharedPreferences, read through the application context.
 */
package com.renlaria.android;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class SPGet {

	public static SharedPreferences DEF() {
		return PreferenceManager.getDefaultSharedPreferences(VKApplication.context);
	}
}
