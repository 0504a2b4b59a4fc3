package com.renlaria.android.fragments;

import android.content.DialogInterface;

class SettingsFragment$3$2 implements DialogInterface.OnClickListener {

	 SettingsFragment$3$2(SettingsFragment$3 owner) {
		this.owner=owner;
	}

	/**
	 * Does nothing beyond the dialog's own dismissal on button press.
	 */
	public void onClick(DialogInterface dialog, int id)
	  {
	  }

	final SettingsFragment$3 owner;
}
