/*
 * Logs in with a stored account's login and password when pressed, but only if
 * GlobalMethodsCoffee.isOnline reports a connection. Otherwise it shows a short toast and nothing
 * else happens.
 */
package com.renlaria.android.fragments;

import android.content.DialogInterface;
import android.widget.Toast;

import com.renlaria.android.GlobalMethodsCoffee;
import com.renlaria.android.VKApplication;

class SettingsMultiAccDebugAccountLoginListener implements DialogInterface.OnClickListener {
    final SettingsMultiAccDebugAccountListener outer;
    private final String loginIN;
    private final int item;
    private final String passIN;

    SettingsMultiAccDebugAccountLoginListener(SettingsMultiAccDebugAccountListener outer, String loginIN, String passIN, int item) {
        this.outer = outer;
        this.loginIN = loginIN;
        this.passIN = passIN;
        this.item = item;
    }

    public void onClick(DialogInterface dialog, int arg1) {
        if (GlobalMethodsCoffee.isOnline()) {
            // item is the zero-based list index, so item + 1 is the same account number that
            // SettingsMultiAccDebugAccountListener loaded.
            this.outer.outer.fragment.doAuthMulti(this.loginIN, this.passIN, false, this.item + 1);
        } else {
            Toast.makeText(VKApplication.context, "У Вас соединение с интернетом, случаем, не пропало?", Toast.LENGTH_SHORT).show();
        }
    }
}
