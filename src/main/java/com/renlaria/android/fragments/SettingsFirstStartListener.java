/*
 * Preference click listener that hands the click to fragment.selectFirstStart. The offline and
 * online dialog listeners reach the fragment through its fragment field.
 */
package com.renlaria.android.fragments;

import android.preference.Preference;

class SettingsFirstStartListener implements Preference.OnPreferenceClickListener {

	 SettingsFirstStartListener(SettingsFragment fragment) {
		this.fragment = fragment;
	}

	public boolean onPreferenceClick(Preference preference)
	  {
	    fragment.selectFirstStart();
	    return true;
	  }

	final SettingsFragment fragment;
}
