/*
 * Keeps several saved accounts in the default preferences, each under keys such as name, login and
 * pass followed by a slot number. prefsGetAccount reads one slot into the shared static
 * Account.loaded, and the static getters read from it, so a load has to come before any getter.
 * editorSetAccount writes one slot, and removeAccountFromPrefs deletes a slot by moving every
 * later slot down one place.
 */
package com.renlaria.android;

import android.content.SharedPreferences;

public class MultiAccount {

	/**
	 * These are the key prefixes moved when a slot is removed, and they include uid and platform,
	 * which Account does not hold.
	 */
	private static final String[] KEYS = {"name", "login", "pass", "uid", "platform"};

	public static class Account {

		/**
		 * This is set only by prefsGetAccount. Until that has run, each getter throws a
		 * NullPointerException.
		 */
		private static Account loaded;

		final String name;
		final String login;
		final String pass;
		final int slot;

		public Account(String name, String login, String pass, int slot) {
			this.name = name;
			this.login = login;
			this.pass = pass;
			this.slot = slot;
		}

		public static String getName() {
			return loaded.name;
		}

		public static String getLogin() {
			return loaded.login;
		}

		public static String getPass() {
			return loaded.pass;
		}
	}

	public static void prefsGetAccount(int slot) {
		SharedPreferences prefs = SPGet.DEF();
		// A key with no stored value reads as an empty string, so an empty slot still gives a
		// non-null Account.
		Account.loaded = new Account(prefs.getString("name" + slot, ""), prefs.getString("login" + slot, ""), prefs.getString("pass" + slot, ""), slot);
	}

	public static void editorSetAccount(Account account, int slot) {
		SPGet.DEF().edit().putString("name" + slot, account.name).putString("login" + slot, account.login).putString("pass" + slot, account.pass).commit();
	}

	public static void removeAccountFromPrefs(int slot) {
		SharedPreferences prefs = SPGet.DEF();
		int count = prefs.getInt("accountsCount", 1);
		SharedPreferences.Editor editor = prefs.edit();
		// For example, with count 3 and slot 2, slot 2 takes the values of slot 3, and then the
		// keys of slot 3 are removed because max(3, 2) is 3.
		for (int i = slot; i < count; i++) {
			for (String key : KEYS) {
				// Integer values are copied as ints and any other value as a string; a key with no
				// value is removed from the target slot.
				Object next = prefs.getAll().get(key + (i + 1));
				if (next instanceof Integer)
					editor.putInt(key + i, (Integer) next);
				else if (next != null)
					editor.putString(key + i, next.toString());
				else
					editor.remove(key + i);
			}
		}
		for (String key : KEYS)
			editor.remove(key + Math.max(count, slot));
		editor.commit();
	}
}
