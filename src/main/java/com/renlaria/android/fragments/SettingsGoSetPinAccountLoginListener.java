/*
 * Starts a login with a saved account's login and password when the login button of the details
 * dialog is pressed, passing the account's 1-based slot to the fragment's doAuthMulti.
 */
package com.renlaria.android.fragments;

import android.content.DialogInterface;
import android.widget.Toast;

import com.renlaria.android.GlobalMethodsCoffee;
import com.renlaria.android.VKApplication;

class SettingsGoSetPinAccountLoginListener implements DialogInterface.OnClickListener {
    final SettingsGoSetPinAccountListener outer;
    private final String loginIN;
    private final String passIN;
    private final int item;

    SettingsGoSetPinAccountLoginListener(SettingsGoSetPinAccountListener outer, String loginIN, String passIN, int item) {
        this.outer = outer;
        this.loginIN = loginIN;
        this.passIN = passIN;
        this.item = item;
    }

    public void onClick(final DialogInterface dialog, final int which) {
        // Without a connection no login is attempted, and only a short toast appears.
        if (GlobalMethodsCoffee.isOnline()) {
            // false is the third argument; item + 1 turns the 0-based row into the slot, so row 0
            // signs in to account 1.
            outer.outer.fragment.doAuthMulti(loginIN, passIN, false, item + 1);
        } else {
            Toast.makeText(VKApplication.context, "\u0423 \u0412\u0430\u0441 \u0441\u043e\u0435\u0434\u0438\u043d\u0435\u043d\u0438\u0435 \u0441 \u0438\u043d\u0442\u0435\u0440\u043d\u0435\u0442\u043e\u043c, \u0441\u043b\u0443\u0447\u0430\u0435\u043c, \u043d\u0435 \u043f\u0440\u043e\u043f\u0430\u043b\u043e?", Toast.LENGTH_SHORT).show();
        }
    }
}
