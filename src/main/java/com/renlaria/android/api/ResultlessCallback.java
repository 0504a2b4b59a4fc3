/*
 * Adapts a Boolean reply to a no-argument success(); the value is dropped, so a false reply still
 * calls success().
 */
package com.renlaria.android.api;

import android.app.Fragment;
import android.content.Context;

public abstract class ResultlessCallback extends SimpleCallback<Boolean> {

	public ResultlessCallback(Context context) {
		super(context);
	}

	public ResultlessCallback(Fragment fragment) {
		super(fragment);
	}

	public abstract void success();

	@Override
	public void success(Boolean result) {
		success();
	}
}
