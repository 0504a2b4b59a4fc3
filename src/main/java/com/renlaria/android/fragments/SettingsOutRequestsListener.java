/*
 * Opens "FriendsOutRequestFragment" through Navigate, with an empty Bundle, when its preference is
 * clicked.
 */
package com.renlaria.android.fragments;

import android.os.Bundle;
import android.preference.Preference;

import com.renlaria.android.Navigate;

class SettingsOutRequestsListener implements Preference.OnPreferenceClickListener {

	 SettingsOutRequestsListener(SettingsFragment fragment) {
		this.fragment = fragment;
	}

	public boolean onPreferenceClick(Preference preference)
	  {
		  Navigate.to("FriendsOutRequestFragment",new Bundle(), fragment.getActivity());
		// Returning true marks the click as handled.
		return true;
	  }

	final SettingsFragment fragment;
}
