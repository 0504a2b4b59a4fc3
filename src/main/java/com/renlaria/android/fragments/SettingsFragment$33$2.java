package com.renlaria.android.fragments;

import android.content.DialogInterface;

import com.renlaria.android.DirSelect;

class SettingsFragment$33$2 implements DialogInterface.OnClickListener {

	 SettingsFragment$33$2(SettingsFragment$33 owner) {
		this.owner=owner;
	}

	public void onClick(DialogInterface dialog, int id)
	  {
	    // The directory is created if missing before access$3 runs on the fragment.
	    if (!DirSelect.getCustomState().exists()){
	    	DirSelect.getCustomState().mkdirs();
	    }
	        SettingsFragment.access$3(owner.fragment);
	  }

	final SettingsFragment$33 owner;
}
