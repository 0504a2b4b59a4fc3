package com.renlaria.android.fragments;

import android.content.DialogInterface;

import com.renlaria.android.ui.MaterialSwitchPreference;

class SettingsFragment$21$1 implements DialogInterface.OnClickListener {

	 SettingsFragment$21$1(SettingsFragment$21 owner) {
		this.owner=owner;
	}

	public void onClick(DialogInterface dialog, int id)
	  {
	    // Closes the dialog and sets the publicTest switch back to unchecked; the OTA preferences
	    // file is left untouched.
	    dialog.cancel();
	    ((MaterialSwitchPreference)this.owner.fragment.findPreference("publicTest")).setChecked(false);

	  }

	final SettingsFragment$21 owner;
}
