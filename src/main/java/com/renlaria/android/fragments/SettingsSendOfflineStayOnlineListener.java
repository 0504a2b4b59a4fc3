/*
 * Keeps the app online when pressed: it stores true under "online" in the default preferences and
 * starts the OnlineSNL service from the fragment's activity.
 */
package com.renlaria.android.fragments;

import android.content.DialogInterface;
import android.content.Intent;
import android.preference.PreferenceManager;

import com.renlaria.android.OnlineSNL;
import com.renlaria.android.VKApplication;

class SettingsSendOfflineStayOnlineListener implements DialogInterface.OnClickListener {

	 SettingsSendOfflineStayOnlineListener(SettingsSendOfflineListener owner) {
		this.owner=owner;
	}

	public void onClick(DialogInterface dialog, int id)
	  {
	    Intent intent = new Intent(owner.fragment.getActivity(), OnlineSNL.class);
	    // The flag is committed before startService is called, so the preference is already
	    // written when the service starts.
	    PreferenceManager.getDefaultSharedPreferences(VKApplication.context).edit().putBoolean("online", true).commit();
	    owner.fragment.getActivity().startService(intent);
	  }

	final SettingsSendOfflineListener owner;
}
