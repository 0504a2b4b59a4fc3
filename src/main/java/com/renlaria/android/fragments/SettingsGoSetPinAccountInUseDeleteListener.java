/*
 * No-op listener for the empty-label negative button that replaces delete for the account in use,
 * so that account cannot be deleted from here.
 */
package com.renlaria.android.fragments;

import android.content.DialogInterface;

class SettingsGoSetPinAccountInUseDeleteListener implements DialogInterface.OnClickListener {
    final SettingsGoSetPinAccountListener outer;

    SettingsGoSetPinAccountInUseDeleteListener(SettingsGoSetPinAccountListener outer) {
        this.outer = outer;
    }

    public void onClick(DialogInterface dialog, int arg1) {
    }
}
