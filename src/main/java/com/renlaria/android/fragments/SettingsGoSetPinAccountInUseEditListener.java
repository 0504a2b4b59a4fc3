/*
 * No-op listener for the empty-label neutral button that replaces edit for the account in use, so
 * that account cannot be edited from here.
 */
package com.renlaria.android.fragments;

import android.content.DialogInterface;

class SettingsGoSetPinAccountInUseEditListener implements DialogInterface.OnClickListener {
    final SettingsGoSetPinAccountListener outer;

    SettingsGoSetPinAccountInUseEditListener(SettingsGoSetPinAccountListener outer) {
        this.outer = outer;
    }

    public void onClick(DialogInterface dialog, int arg1) {
    }
}
