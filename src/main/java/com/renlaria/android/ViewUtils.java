/*
 * Static view helpers for status bar size and color, dialog dismissal, fading visibility changes
 * and setting text.
 */
package com.renlaria.android;

import android.app.Dialog;
import android.content.res.Resources;
import android.os.Build;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

public class ViewUtils {

	public static int getStatusBarHeight() {
		Resources res = VKApplication.context.getResources();
		int id = res.getIdentifier("status_bar_height", "dimen", "android");
		// getIdentifier returns 0 when the system has no such dimension, in which case 25 scaled
		// by Global.scale is used.
		return id > 0 ? res.getDimensionPixelSize(id) : Global.scale(25);
	}

	public static void setStatusBarColor(Window window, int color) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			// The flag is needed for the window to draw the status bar color; before Lollipop
			// nothing is changed.
			window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
			window.setStatusBarColor(color);
		}
	}

	/**
	 * A null or hidden dialog is skipped, and any exception thrown by dismiss is swallowed.
	 */
	public static void dismissDialogSafety(Dialog dialog) {
		try {
			if (dialog != null && dialog.isShowing())
				dialog.dismiss();
		} catch (Exception ignore) {
		}
	}

	public static void setVisibilityAnimated(final View view, final int visibility) {
		if (view.getVisibility() == visibility)
			return;
		if (visibility == View.VISIBLE) {
			// Starts transparent, then becomes visible and fades in over 200 ms.
			view.setAlpha(0f);
			view.setVisibility(View.VISIBLE);
			view.animate().alpha(1f).setDuration(200).start();
		} else {
			view.animate().alpha(0f).setDuration(200).withEndAction(new Runnable() {
				public void run() {
					// Set only after the fade ends; alpha goes back to 1 so a later plain show is
					// opaque.
					view.setVisibility(visibility);
					view.setAlpha(1f);
				}
			}).start();
		}
	}

	public static void setText(TextView view, Object text) {
		// An Integer is taken as a string resource id; other objects use toString(), and null
		// clears the text.
		if (text instanceof Integer)
			view.setText((Integer) text);
		else
			view.setText(text == null ? null : text.toString());
	}
}
