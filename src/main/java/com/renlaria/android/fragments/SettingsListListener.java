/*
 * When the preference is clicked, opens the SettingsListFragment screen with an empty Bundle in
 * the fragment's activity, and returns true to mark the click as handled.
 */
package com.renlaria.android.fragments;

import android.os.Bundle;
import android.preference.Preference;

import com.renlaria.android.Navigate;

class SettingsListListener implements Preference.OnPreferenceClickListener {

	 SettingsListListener(SettingsFragment fragment) {
		this.fragment = fragment;
	}

	public boolean onPreferenceClick(Preference preference)
	  {
	    Navigate.to("SettingsListFragment", new Bundle(), fragment.getActivity());
	    return true;
	  }

	final SettingsFragment fragment;
}
