/*
 * Chooses storage roots: a parsed external storage path from environment variables, and the app's
 * named folder. The folder sits under the primary external storage, or under a secondary root when
 * the "customDirCh" preference is on.
 */
package com.renlaria.android;

import android.os.Environment;
import android.preference.PreferenceManager;

import java.io.File;

public class DirSelect {

	public static String getParsedEXT() {
		String ext = System.getenv("SECONDARY_STORAGE");
		if (ext == null || ext.isEmpty())
			ext = System.getenv("EXTERNAL_STORAGE");
		if (ext == null || ext.isEmpty())
			return Environment.getExternalStorageDirectory().getAbsolutePath();
		// Keeps the first entry of a colon-separated list; for example, "/a:/b" gives "/a".
		return ext.split(":")[0];
	}

	public static File getCustomState() {
		return getCustomState(0);
	}

	public static File getCustomState(int index) {
		// The folder name comes from the "cacheDirCoffee" preference, with "RenlaRia" as the
		// default.
		String name = PreferenceManager.getDefaultSharedPreferences(VKApplication.context).getString("cacheDirCoffee", "RenlaRia");
		String root = Environment.getExternalStorageDirectory().getAbsolutePath();
		if (PreferenceManager.getDefaultSharedPreferences(VKApplication.context).getBoolean("customDirCh", false)) {
			String ext = System.getenv("SECONDARY_STORAGE");
			String[] roots = ext == null || ext.isEmpty() ? new String[]{getParsedEXT()} : ext.split(":");
			// The index is clamped to the last root; for example, index 3 with two roots picks the
			// second.
			root = roots[Math.min(index, roots.length - 1)];
		}
		return new File(root, name);
	}
}
