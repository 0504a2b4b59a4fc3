package com.renlaria.android.fragments;

import android.os.Bundle;
import android.preference.Preference;

import com.renlaria.android.Navigate;

class SettingsFragment$33 implements Preference.OnPreferenceClickListener {

	 SettingsFragment$33(SettingsFragment fragment) {
		this.fragment = fragment;
	}

	public boolean onPreferenceClick(Preference preference)
	  {
	    // Opens SettingsFragmentProj with an empty Bundle; true marks the click handled.
	    Navigate.to("SettingsFragmentProj", new Bundle(), fragment.getActivity());
	    return true;
	  }

	final SettingsFragment fragment;
}
