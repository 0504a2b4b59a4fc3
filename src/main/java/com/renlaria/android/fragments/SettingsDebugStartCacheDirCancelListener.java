/*
 * Cancel button of the cache folder dialog opened from the debug settings. It cancels the dialog
 * and shows a short toast in the fragment's activity, which it reaches through owner.fragment.
 */
package com.renlaria.android.fragments;

import android.content.DialogInterface;
import android.widget.Toast;

class SettingsDebugStartCacheDirCancelListener implements DialogInterface.OnClickListener {

	 SettingsDebugStartCacheDirCancelListener(SettingsDebugStartListener owner) {
		this.owner=owner;
	}

	public void onClick(DialogInterface dialog, int id)
	  {
	    dialog.cancel();
	    Toast toast = Toast.makeText(owner.fragment.getActivity(),"Не хотите как хотите...", Toast.LENGTH_SHORT);
	    toast.show();
	    toast.show();
	  }

	final SettingsDebugStartListener owner;
}
