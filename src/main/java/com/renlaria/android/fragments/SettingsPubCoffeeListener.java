/*
 * Opens "ProfileFragment" through Navigate for the fixed id -78466802, passed in a Bundle under
 * "id", when its preference is clicked.
 */
package com.renlaria.android.fragments;

import android.os.Bundle;
import android.preference.Preference;

import com.renlaria.android.Navigate;

class SettingsPubCoffeeListener implements Preference.OnPreferenceClickListener {

	 SettingsPubCoffeeListener(SettingsFragment fragment) {
		this.fragment = fragment;
	}

	public boolean onPreferenceClick(Preference preference)
	  {
	    Bundle bundle = new Bundle();
	    bundle.putInt("id", -78466802);
	    Navigate.to("ProfileFragment", bundle, fragment.getActivity());
	    // Returning true tells the preference framework the click was handled.
	    return true;
	  }

	final SettingsFragment fragment;
}
