/*
 * Dialog button handler that stores the text typed into the given field as the fragment's
 * captcha_key. It then calls doAuthMulti again with the login, password and count captured when
 * the handler was built.
 */
package com.renlaria.android.fragments;

import android.content.DialogInterface;
import android.widget.EditText;

class SettingsRestartCaptchaListener implements DialogInterface.OnClickListener {

	 SettingsRestartCaptchaListener(SettingsRestartListener owner, EditText input, String loginIN, String passIN, int count) {
		this.owner=owner;this.input=input;
		this.loginIN=loginIN;
		this.passIN=passIN;
		this.count=count;
	}

	final SettingsRestartListener owner;
	private final int count;
	private final String loginIN;
	private final String passIN;
	private final EditText input;

	public void onClick(DialogInterface dialog, int id)
	  {
	    // The key is set before the call so the fragment field already holds the typed text when
	    // doAuthMulti runs.
	    this.owner.fragment.captcha_key = this.input.getText().toString();
	    this.owner.fragment.doAuthMulti(this.loginIN, this.passIN, true, this.count);
	  }
}
