/*
 * A dialog button whose onClick does nothing, so pressing it only closes the dialog in
 * AlertDialog's usual way.
 */
package com.renlaria.android.fragments;

import android.content.DialogInterface;

class SettingsAboutProjCancelListener implements DialogInterface.OnClickListener {

	 SettingsAboutProjCancelListener(SettingsAboutProjListener owner) {
		this.owner=owner;
	}

	public void onClick(DialogInterface dialog, int id)
	  {
	  }

	final SettingsAboutProjListener owner;
}
