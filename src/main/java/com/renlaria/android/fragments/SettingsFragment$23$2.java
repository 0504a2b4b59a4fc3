package com.renlaria.android.fragments;

import android.content.DialogInterface;

import com.renlaria.android.VKApplication;

class SettingsFragment$23$2 implements DialogInterface.OnClickListener {

	 SettingsFragment$23$2(SettingsFragment$23 owner) {
		this.owner=owner;
	}

	public void onClick(DialogInterface dialog, int id)
	  {
	    // Writes publicTest into the OTA preferences file synchronously; commit() blocks until the
	    // write finishes.
	    VKApplication.context.getSharedPreferences("OTA", 0).edit().putBoolean("publicTest", true).commit();
	  }

	final SettingsFragment$23 owner;
}
