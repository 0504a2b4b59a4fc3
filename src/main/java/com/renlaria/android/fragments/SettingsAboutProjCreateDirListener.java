package com.renlaria.android.fragments;

import android.content.DialogInterface;

import com.renlaria.android.DirSelect;

class SettingsAboutProjCreateDirListener implements DialogInterface.OnClickListener {

	 SettingsAboutProjCreateDirListener(SettingsAboutProjListener owner) {
		this.owner=owner;
	}

	public void onClick(DialogInterface dialog, int id)
	  {
	    // The directory is created if missing before callRestart runs on the fragment.
	    if (!DirSelect.getCustomState().exists()){
	    	DirSelect.getCustomState().mkdirs();
	    }
	        owner.fragment.callRestart();
	  }

	final SettingsAboutProjListener owner;
}
