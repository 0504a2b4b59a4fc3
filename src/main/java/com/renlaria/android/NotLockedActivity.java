/*
 * An activity that only shows the audio_edit_dialog layout, with no logic of its own.
 */
package com.renlaria.android;

import android.app.Activity;
import android.os.Bundle;

public class NotLockedActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.audio_edit_dialog);
	}
}
