package com.renlaria.android.fragments;

import android.content.DialogInterface;
import android.os.StrictMode;
import android.widget.Toast;

import com.renlaria.android.OnlineSNL;

class SettingsFragment$22$2 implements DialogInterface.OnClickListener {

	 SettingsFragment$22$2(SettingsFragment$22 owner) {
		this.owner=owner;
	}

	public void onClick(DialogInterface dialog, int id)
	  {
	    // lets setOnline run on the main thread without StrictMode violations
	    StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
	    // This policy remains on the calling thread after onClick returns; setOnline runs only
	    // once it is installed.
	    StrictMode.setThreadPolicy(policy);
	    OnlineSNL.setOnline();
	    Toast.makeText(this.owner.fragment.getActivity(),"Вы в Online режиме :)", Toast.LENGTH_SHORT).show();
	  }

	final SettingsFragment$22 owner;
}
