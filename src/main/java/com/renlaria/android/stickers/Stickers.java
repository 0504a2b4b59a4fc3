/*
 * Keeps one shared instance backed by the private "stickers" preferences file: an int under
 * "new_items" and a string set of pack IDs under "downloaded". It also gives each pack a folder
 * under the app's files directory.
 */
package com.renlaria.android.stickers;

import android.content.Context;
import android.content.SharedPreferences;

import com.renlaria.android.VKApplication;

import java.io.File;
import java.util.HashSet;
import java.util.Set;

/** The user's downloaded sticker packs and the store's count of new packs. */
public class Stickers {

	private static Stickers instance;
	private final SharedPreferences prefs;

	private Stickers(Context context) {
		prefs = context.getSharedPreferences("stickers", Context.MODE_PRIVATE);
	}

	/**
	 * Synchronized so two threads can't both create the instance. It holds the application context
	 * rather than the caller's, so an activity passed in isn't kept alive.
	 */
	public static synchronized Stickers get(Context context) {
		if (instance == null)
			instance = new Stickers(context.getApplicationContext());
		return instance;
	}

	public static Stickers get() {
		return get(VKApplication.context);
	}

	public int getNumNewStockItems() {
		return prefs.getInt("new_items", 0);
	}

	public void setNumNewItems(int n) {
		prefs.edit().putInt("new_items", n).apply();
	}

	public boolean isDownloaded(int packID) {
		return prefs.getStringSet("downloaded", new HashSet<String>()).contains(String.valueOf(packID));
	}

	public Set<String> getDownloaded() {
		return prefs.getStringSet("downloaded", new HashSet<String>());
	}

	public void setDownloaded(int packID) {
		// Copies the stored set before adding to it: the set returned by getStringSet must not be
		// changed in place, and writing a new set is what makes the change get saved.
		Set<String> ids = new HashSet<>(getDownloaded());
		ids.add(String.valueOf(packID));
		prefs.edit().putStringSet("downloaded", ids).apply();
	}

	public static File packDir(Context context, int packID) {
		// Example: pack 12 maps to the folder stickers/12 inside the files directory.
		return new File(context.getFilesDir(), "stickers/" + packID);
	}
}
