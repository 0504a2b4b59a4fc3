package com.renlaria.android.fragments;

import android.content.DialogInterface;

class SettingsFragment$33$1 implements DialogInterface.OnClickListener {

	 SettingsFragment$33$1(SettingsFragment$33 owner) {
		this.owner=owner;
	}

	/**
	 * Does nothing; pressing this button only dismisses the dialog.
	 */
	public void onClick(DialogInterface dialog, int id)
	  {
	  }

	final SettingsFragment$33 owner;
}
