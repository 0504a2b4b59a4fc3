/*
 * Cancel button of the publicTest dialog. It cancels the dialog and unchecks the publicTest
 * switch, which requires that preference to be a MaterialSwitchPreference, and it writes nothing
 * to the OTA preferences.
 */
package com.renlaria.android.fragments;

import android.content.DialogInterface;

import com.renlaria.android.ui.MaterialSwitchPreference;

class SettingsIconPublicTestCancelListener implements DialogInterface.OnClickListener {

	 SettingsIconPublicTestCancelListener(SettingsIconListener owner) {
		this.owner=owner;
	}

	public void onClick(DialogInterface dialog, int id)
	  {
	    dialog.cancel();
	    ((MaterialSwitchPreference)this.owner.fragment.findPreference("publicTest")).setChecked(false);

	  }

	final SettingsIconListener owner;
}
