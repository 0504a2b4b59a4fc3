/*
 * Callback whose failure shows a toast in the given context or the fragment's activity; subclasses
 * supply success.
 */
package com.renlaria.android.api;

import android.app.Fragment;
import android.content.Context;
import android.widget.Toast;

import com.renlaria.android.R;

public abstract class SimpleCallback<T> implements Callback<T> {

	private Context context;
	private Fragment fragment;

	public SimpleCallback() {
	}

	public SimpleCallback(Context context) {
		this.context = context;
	}

	public SimpleCallback(Fragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void fail(APIRequest.ErrorResponse error) {
		Context ctx = fragment != null ? fragment.getActivity() : context;
		// With no context, or a fragment no longer attached, no toast is shown.
		if (ctx == null)
			return;
		// Code -1, or a null or empty message, shows the generic err_text instead of the server
		// text.
		String text = error.code == -1 || error.message == null || error.message.isEmpty() ? ctx.getString(R.string.err_text) : error.message;
		Toast.makeText(ctx, text, Toast.LENGTH_SHORT).show();
	}
}
