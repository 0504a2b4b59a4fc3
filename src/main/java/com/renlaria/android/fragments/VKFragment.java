package com.renlaria.android.fragments;

import android.app.DialogFragment;

import com.renlaria.android.VKApplication;

/**
 * The base of the program's screens. A DialogFragment, so that a screen can also be shown as a
 * dialog; added to a container it is a plain fragment. Its title goes to the activity (or the
 * dialog) while it is shown, unless it sits inside another fragment.
 */
public class VKFragment extends DialogFragment {

	private CharSequence title;

	public void setTitle(int res) {
		setTitle(VKApplication.context.getString(res));
	}

	public void setTitle(CharSequence title) {
		this.title = title;
		if (isResumed())
			applyTitle();
	}

	@Override
	public void onResume() {
		super.onResume();
		applyTitle();
	}

	private void applyTitle() {
		if (title == null || getActivity() == null || getParentFragment() != null)
			return;
		if (getShowsDialog()) {
			if (getDialog() != null)
				getDialog().setTitle(title);
		} else {
			getActivity().setTitle(title);
		}
	}
}
