/*
 * Builds the Intent that opens FragmentWrapperActivity. It carries the target class name under
 * "class", the argument bundle under "args" and the transparent flag under "transparent".
 */
package com.renlaria.android.navigation;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.renlaria.android.FragmentWrapperActivity;

public class Navigator {

	private final Class<?> cls;
	private Bundle args = new Bundle();
	private boolean transparent;

	public Navigator(Class<?> cls) {
		this.cls = cls;
	}

	public Navigator args(Bundle args) {
		// A null bundle keeps the empty default, so the "args" extra is never null. A non-null
		// bundle is stored as given.
		if (args != null)
			this.args = args;
		return this;
	}

	public Navigator transparent(boolean transparent) {
		this.transparent = transparent;
		return this;
	}

	public Intent intent(Context context) {
		return new Intent(context, FragmentWrapperActivity.class).putExtra("class", cls.getName())
				.putExtra("args", args).putExtra("transparent", transparent);
	}
}
