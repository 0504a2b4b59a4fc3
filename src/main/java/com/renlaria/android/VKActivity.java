package com.renlaria.android;

import android.app.Activity;

public class VKActivity extends Activity {

	private boolean resumed;

	@Override
	protected void onResume() {
		super.onResume();
		resumed = true;
	}

	@Override
	protected void onPause() {
		resumed = false;
		super.onPause();
	}

	public boolean isResumedImpl() {
		return resumed;
	}
}
