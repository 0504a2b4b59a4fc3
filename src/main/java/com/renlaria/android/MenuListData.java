package com.renlaria.android;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class MenuListData {

	public static final List<String> KEYS = Arrays.asList("NEWS", "FEEDBACK", "DIALOGS", "FRIENDS", "GROUPS", "PHOTOS", "VIDEOS",
			"AUDIOS", "GAMES", "FAVE", "SEARCH", "SETTINGS", "OFFLINE", "UNREAD", "UNTYPING", "CLOSE", "PIN");

	private static boolean changed;

	public static int getPos(String key) {
		return SPGet.DEF().getInt(key, "PIN".equals(key) ? -1 : KEYS.indexOf(key));
	}

	public static void saveResult(String key, int pos) {
		SPGet.DEF().edit().putInt(key, pos).commit();
		changed = true;
	}

	public static void returnPos(String key) {
		saveResult(key, KEYS.indexOf(key));
	}

	public static boolean changedPos() {
		return changed;
	}

	public static void clearChangedPos() {
		changed = false;
	}

	public static void clearSettingsMenu() {
		for (String key : KEYS)
			SPGet.DEF().edit().remove(key).commit();
	}

	public static Map<Integer, String> getList() {
		TreeMap<Integer, String> byPos = new TreeMap<>();
		for (String key : KEYS) {
			int pos = getPos(key);
			if (pos >= 0)
				byPos.put(pos * KEYS.size() + KEYS.indexOf(key), key);
		}
		TreeMap<Integer, String> list = new TreeMap<>();
		for (String key : byPos.values())
			list.put(list.size(), key);
		return list;
	}
}
