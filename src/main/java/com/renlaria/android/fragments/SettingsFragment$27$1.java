package com.renlaria.android.fragments;

import android.content.DialogInterface;

class SettingsFragment$27$1 implements DialogInterface.OnClickListener {

	 SettingsFragment$27$1(SettingsFragment$27 owner) {
		this.owner=owner;
	}

	public void onClick(DialogInterface dialog, int id)
	  {
	    // Only closes the dialog; no preference or service is changed.
	    dialog.cancel();
	  }

	final SettingsFragment$27 owner;
}
