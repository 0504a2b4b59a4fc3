/*
 * Preference click listener that hands the click to fragment.iconChoise. The publicTest dialog
 * listeners reach the fragment through its fragment field.
 */
package com.renlaria.android.fragments;

import android.preference.Preference;

class SettingsIconListener implements Preference.OnPreferenceClickListener {

	 SettingsIconListener(SettingsFragment fragment) {
		this.fragment = fragment;
	}

	public boolean onPreferenceClick(Preference preference)
	  {
	    fragment.iconChoise();
	    return true;
	  }

	final SettingsFragment fragment;
}
