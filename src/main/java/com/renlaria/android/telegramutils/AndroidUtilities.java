/*
 * Static screen helpers that read metrics through the application-wide context: a shared display
 * size filled in on request, and a dp to pixel conversion.
 */
package com.renlaria.android.telegramutils;

import android.graphics.Point;
import android.view.WindowManager;

import com.renlaria.android.VKApplication;

import android.content.Context;

public class AndroidUtilities {

	/**
	 * Holds zeros until checkDisplaySize has run.
	 */
	public static Point displaySize = new Point();

	public static void checkDisplaySize() {
		WindowManager manager = (WindowManager) VKApplication.context.getSystemService(Context.WINDOW_SERVICE);
		manager.getDefaultDisplay().getSize(displaySize);
	}

	public static int dp(float value) {
		// Rounds up, so density 1.5 and 3 dp give ceil(4.5) = 5 px.
		return (int) Math.ceil(VKApplication.context.getResources().getDisplayMetrics().density * value);
	}
}
