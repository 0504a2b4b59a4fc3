/*
 * Dialog button handler that calls the static SettingsFragment.doRestart with the fragment's
 * current activity.
 */
package com.renlaria.android.fragments;

import android.content.DialogInterface;

class SettingsRestartListener implements DialogInterface.OnClickListener {

	 SettingsRestartListener(SettingsFragment fragment) {
		this.fragment = fragment;
	}

	public void onClick(DialogInterface dialog, int id)
	  {
	    SettingsFragment.doRestart(fragment.getActivity());
	  }

	/**
	 * The captcha listeners also read this field through their owner to reach the fragment.
	 */
	final SettingsFragment fragment;
}
