/*
 * A base for preference screens: it applies the app's preference theme before the fragment is
 * created and shows the screen's own title in the activity. Subclasses supply the preferences
 * themselves.
 */
package com.renlaria.android.fragments;

import android.os.Bundle;
import android.support.v14.preference.PreferenceFragment;

import com.renlaria.android.R;

public abstract class MaterialPreferenceToolbarFragment extends PreferenceFragment {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Applied before super.onCreate, so the preference views are built with this style already
		// in the theme.
		getActivity().getTheme().applyStyle(R.style.CoffeePreferenceTheme, false);
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
	}

	@Override
	public void onResume() {
		super.onResume();
		// Only a screen with a title replaces the activity title; otherwise the title is left as
		// it was.
		if (getPreferenceScreen() != null && getPreferenceScreen().getTitle() != null)
			getActivity().setTitle(getPreferenceScreen().getTitle());
	}
}
