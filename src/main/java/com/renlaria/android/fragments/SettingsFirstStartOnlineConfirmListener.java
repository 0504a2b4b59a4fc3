/*
 * Confirm button of the first start dialog, which switches the app to online mode through
 * OnlineSNL.setOnline and then shows a short toast.
 */
package com.renlaria.android.fragments;

import android.content.DialogInterface;
import android.os.StrictMode;
import android.widget.Toast;

import com.renlaria.android.OnlineSNL;

class SettingsFirstStartOnlineConfirmListener implements DialogInterface.OnClickListener {

	 SettingsFirstStartOnlineConfirmListener(SettingsFirstStartListener owner) {
		this.owner=owner;
	}

	public void onClick(DialogInterface dialog, int id)
	  {
	    // lets setOnline run on the main thread without StrictMode violations
	    StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
	    // The permissive policy stays in force on this thread after the click, not only for the
	    // call below.
	    StrictMode.setThreadPolicy(policy);
	    OnlineSNL.setOnline();
	    Toast.makeText(this.owner.fragment.getActivity(),"Вы в Online режиме :)", Toast.LENGTH_SHORT).show();
	  }

	final SettingsFirstStartListener owner;
}
