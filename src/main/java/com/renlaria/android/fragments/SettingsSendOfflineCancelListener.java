/*
 * Only cancels the dialog it belongs to; the owner reference is kept but not read here.
 */
package com.renlaria.android.fragments;

import android.content.DialogInterface;

class SettingsSendOfflineCancelListener implements DialogInterface.OnClickListener {

	 SettingsSendOfflineCancelListener(SettingsSendOfflineListener owner) {
		this.owner=owner;
	}

	public void onClick(DialogInterface dialog, int id)
	  {
	    dialog.cancel();
	  }

	final SettingsSendOfflineListener owner;
}
