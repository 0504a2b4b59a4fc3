/*
 * On click, builds a LoadData with the fragment's activity and true, then sets the "update"
 * preference summary from SettingsFragment.getOTAInf.
 */
package com.renlaria.android.fragments;

import android.preference.Preference;

import com.renlaria.android.LoadData;

class SettingsUpdateListener implements Preference.OnPreferenceClickListener {

	 SettingsUpdateListener(SettingsFragment fragment) {
		this.fragment = fragment;
	}

	public boolean onPreferenceClick(Preference preference)
	  {
	    new LoadData(fragment.getActivity(), true);
	    // The summary is read right after LoadData is built, so it shows what getOTAInf returns at
	    // that moment.
	    fragment.findPreference("update").setSummary(SettingsFragment.getOTAInf());
	    return true;
	  }

	final SettingsFragment fragment;
}
