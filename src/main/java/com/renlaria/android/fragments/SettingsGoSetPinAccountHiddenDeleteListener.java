/*
 * No-op listener for the negative button with an empty label that slot 1 gets. AlertDialog does
 * not show a button with empty text, so that slot offers no delete.
 */
package com.renlaria.android.fragments;

import android.content.DialogInterface;

class SettingsGoSetPinAccountHiddenDeleteListener implements DialogInterface.OnClickListener {
    final SettingsGoSetPinAccountListener outer;

    SettingsGoSetPinAccountHiddenDeleteListener(SettingsGoSetPinAccountListener outer) {
        this.outer = outer;
    }

    public void onClick(DialogInterface dialog, int arg1) {
    }
}
