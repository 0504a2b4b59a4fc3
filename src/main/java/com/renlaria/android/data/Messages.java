package com.renlaria.android.data;

import java.util.ArrayList;

public class Messages {

	private static final ArrayList<Object> dialogs = new ArrayList<>();

	public static ArrayList<Object> getDialogs() {
		return dialogs;
	}

	public static void reset() {
		dialogs.clear();
	}

	public static void resetCache() {
		dialogs.clear();
	}
}
