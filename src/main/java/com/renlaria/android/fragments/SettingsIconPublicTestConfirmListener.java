/*
 * Confirm button of the publicTest dialog, which stores publicTest as true in the OTA preferences
 * file.
 */
package com.renlaria.android.fragments;

import android.content.DialogInterface;

import com.renlaria.android.VKApplication;

class SettingsIconPublicTestConfirmListener implements DialogInterface.OnClickListener {

	 SettingsIconPublicTestConfirmListener(SettingsIconListener owner) {
		this.owner=owner;
	}

	public void onClick(DialogInterface dialog, int id)
	  {
	    // Mode 0 is Context.MODE_PRIVATE, and commit writes synchronously.
	    VKApplication.context.getSharedPreferences("OTA", 0).edit().putBoolean("publicTest", true).commit();
	  }

	final SettingsIconListener owner;
}
