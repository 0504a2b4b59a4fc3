/*
 * Holds one SlidingMenu in a static field, so any code in the process can reach it.
 */
package com.renlaria.android.ui;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;

public class NavigationDrawerDelegate {

	private static SlidingMenu menu;

	public static SlidingMenu getMenu() {
		return menu;
	}

	public static void setMenu(SlidingMenu menu) {
		NavigationDrawerDelegate.menu = menu;
	}
}
