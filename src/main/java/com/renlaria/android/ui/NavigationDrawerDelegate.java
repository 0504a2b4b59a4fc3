package com.renlaria.android.ui;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;

public class NavigationDrawerDelegate {

	private static SlidingMenu menu;

	public static SlidingMenu getN1cEmenu() {
		return menu;
	}

	public static void setN1cEmenu(SlidingMenu menu) {
		NavigationDrawerDelegate.menu = menu;
	}
}
