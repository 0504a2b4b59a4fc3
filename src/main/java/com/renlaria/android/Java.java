package com.renlaria.android;

public class Java {

	public static String d(String s) {
		return s;
	}

	public static String decrypt(String s) {
		return s;
	}
}
