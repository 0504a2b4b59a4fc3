package com.renlaria.android;

/**
 * Names the current account's own files: the suffix of its prefs copies and databases
 * ("Platform1", "posts1.db"), which is its MAC manipulate id.
 */
public class CustomDB {

	public static int currentUID() {
		return MAC.getManipulateID(MAC.getCurrentUID());
	}
}
