/*
 * Listener for the in-use positive button that replaces login for the current account; clicking it
 * only closes the dialog.
 */
package com.renlaria.android.fragments;

import android.content.DialogInterface;

class SettingsGoSetPinAccountInUseListener implements DialogInterface.OnClickListener {
    final SettingsGoSetPinAccountListener outer;

    SettingsGoSetPinAccountInUseListener(SettingsGoSetPinAccountListener outer) {
        this.outer = outer;
    }

    public void onClick(DialogInterface dialog, int arg1) {
    }
}
