/*
 * Dialog button handler holding a SettingsRestartListener as its owner; its onClick body is empty
 * and the stored owner is not read here.
 */
package com.renlaria.android.fragments;

import android.content.DialogInterface;

class SettingsRestartCaptchaCancelListener implements DialogInterface.OnClickListener {

	 SettingsRestartCaptchaCancelListener(SettingsRestartListener owner) {
		this.owner=owner;
	}

	public void onClick(DialogInterface dialog, int id)
	  {
	  }

	final SettingsRestartListener owner;
}
