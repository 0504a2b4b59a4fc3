/*
 * Base activity that tracks whether it is resumed and reports resume and pause to ActUt; on
 * resume, GlobalMethodsCoffee.pinLock runs when ActUt.activityResumed() returns true.
 */
package com.renlaria.android;

import android.app.Activity;

public class VKActivity extends Activity {

	private boolean resumed;

	@Override
	protected void onResume() {
		super.onResume();
		resumed = true;
		if (ActUt.activityResumed())
			GlobalMethodsCoffee.pinLock(this);
	}

	@Override
	protected void onPause() {
		resumed = false;
		ActUt.activityPaused();
		super.onPause();
	}

	public boolean isResumedImpl() {
		return resumed;
	}
}
