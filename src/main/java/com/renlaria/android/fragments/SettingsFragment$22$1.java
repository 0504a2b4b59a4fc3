package com.renlaria.android.fragments;

import android.content.DialogInterface;

import com.renlaria.android.ui.MaterialSwitchPreference;

class SettingsFragment$22$1 implements DialogInterface.OnClickListener {

	 SettingsFragment$22$1(SettingsFragment$22 owner) {
		this.owner=owner;
	}

	public void onClick(DialogInterface dialog, int id)
	  {
	    // Closes the dialog and leaves the offline switch checked, so setOnline is never called.
	    dialog.cancel();
	    ((MaterialSwitchPreference)this.owner.fragment.findPreference("offline")).setChecked(true);
	  }

	final SettingsFragment$22 owner;
}
