/*
 * A callback with the same signature as Activity.onActivityResult, for passing an activity's
 * results on.
 */
package com.renlaria.android.ui;

import android.content.Intent;

public interface ActivityResulter {
	void onActivityResult(int requestCode, int resultCode, Intent data);
}
