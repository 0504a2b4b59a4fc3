/*
 * Does nothing when pressed: it backs the blank-labelled negative button that
 * SettingsMultiAccDebugAccountListener sets for account 1 in place of delete.
 */
package com.renlaria.android.fragments;

import android.content.DialogInterface;

class SettingsMultiAccDebugAccountHiddenDeleteListener implements DialogInterface.OnClickListener {
    final SettingsMultiAccDebugAccountListener outer;

    SettingsMultiAccDebugAccountHiddenDeleteListener(SettingsMultiAccDebugAccountListener outer) {
        this.outer = outer;
    }

    public void onClick(DialogInterface dialog, int which) {
    }
}
