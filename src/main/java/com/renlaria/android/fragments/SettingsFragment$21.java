package com.renlaria.android.fragments;

import android.preference.Preference;

class SettingsFragment$21 implements Preference.OnPreferenceClickListener {

	 SettingsFragment$21(SettingsFragment fragment) {
		this.fragment = fragment;
	}

	/**
	 * Delegates to iconChoise on the fragment; true marks the click handled.
	 */
	public boolean onPreferenceClick(Preference preference)
	  {
	    fragment.iconChoise();
	    return true;
	  }

	final SettingsFragment fragment;
}
