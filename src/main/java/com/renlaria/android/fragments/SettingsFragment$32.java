package com.renlaria.android.fragments;

import android.os.Bundle;
import android.preference.Preference;

import com.renlaria.android.Navigate;

class SettingsFragment$32 implements Preference.OnPreferenceClickListener {

	 SettingsFragment$32(SettingsFragment fragment) {
		this.fragment = fragment;
	}

	public boolean onPreferenceClick(Preference preference)
	  {
	    // Opens SettingsListFragment with an empty Bundle; true marks the click handled.
	    Navigate.to("SettingsListFragment", new Bundle(), fragment.getActivity());
	    return true;
	  }

	final SettingsFragment fragment;
}
