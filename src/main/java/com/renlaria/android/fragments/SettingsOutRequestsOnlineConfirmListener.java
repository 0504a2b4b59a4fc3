/*
 * On confirm, switches the app online through OnlineSNL.setOnline and shows a short toast on the
 * fragment's activity.
 */
package com.renlaria.android.fragments;

import android.content.DialogInterface;
import android.os.StrictMode;
import android.widget.Toast;

import com.renlaria.android.OnlineSNL;

class SettingsOutRequestsOnlineConfirmListener implements DialogInterface.OnClickListener {

	 SettingsOutRequestsOnlineConfirmListener(SettingsOutRequestsListener owner) {
		this.owner=owner;
	}

	public void onClick(DialogInterface dialog, int id)
	  {
	    // lets setOnline run on the main thread without StrictMode violations
	    StrictMode.ThreadPolicy policy = 
	    							new StrictMode.ThreadPolicy.Builder()
	    							.permitAll()
	    							.build();
		
	    // The permit-all policy is set for the calling thread and stays in force after this click,
	    // not only for the call below.
	    StrictMode.setThreadPolicy(policy);
	    OnlineSNL.setOnline();
	    Toast.makeText(this.owner.fragment.getActivity(),"Вы в Online режиме :)", Toast.LENGTH_SHORT).show();
	  }

	final SettingsOutRequestsListener owner;
}
