/*
 * Cancel button of the first start dialog. It cancels the dialog and then turns on the offline
 * switch, which requires the offline preference to be a MaterialSwitchPreference.
 */
package com.renlaria.android.fragments;

import android.content.DialogInterface;

import com.renlaria.android.ui.MaterialSwitchPreference;

class SettingsFirstStartOfflineCancelListener implements DialogInterface.OnClickListener {

	 SettingsFirstStartOfflineCancelListener(SettingsFirstStartListener owner) {
		this.owner=owner;
	}

	public void onClick(DialogInterface dialog, int id)
	  {
	    dialog.cancel();
	    ((MaterialSwitchPreference)this.owner.fragment.findPreference("offline")).setChecked(true);
	  }

	final SettingsFirstStartListener owner;
}
