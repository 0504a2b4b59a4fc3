package com.renlaria.android.fragments;

import android.preference.Preference;

import com.renlaria.android.LoadData;

class SettingsFragment$23 implements Preference.OnPreferenceClickListener {

	 SettingsFragment$23(SettingsFragment fragment) {
		this.fragment = fragment;
	}

	public boolean onPreferenceClick(Preference preference)
	  {
	    new LoadData(fragment.getActivity(), true);
	    // Reads getOTAInf right after the LoadData constructor returns, so the summary shows
	    // whatever it holds then.
	    fragment.findPreference("update").setSummary(SettingsFragment.getOTAInf());
	    return true;
	  }

	final SettingsFragment fragment;
}
