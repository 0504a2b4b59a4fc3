/*
 * Passes a click on its preference to SettingsFragment.sendOffline and returns true to mark the
 * click as handled.
 */
package com.renlaria.android.fragments;

import android.preference.Preference;

class SettingsSendOfflineListener implements Preference.OnPreferenceClickListener {

	 SettingsSendOfflineListener(SettingsFragment fragment) {
		this.fragment = fragment;
	}

	public boolean onPreferenceClick(Preference preference)
	  {
	    fragment.sendOffline();
	    return true;
	  }

	final SettingsFragment fragment;
}
