/*
 * Wraps the platform AlertDialog.Builder without changing its behavior.
 */
package com.renlaria.android;

import android.content.Context;

public class VKAlertDialog {

	public static class Builder extends android.app.AlertDialog.Builder {

		public Builder(Context context) {
			super(context);
		}
	}
}
