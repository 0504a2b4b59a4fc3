/*
 * Does nothing when pressed: it backs the blank negative button that replaces delete when the
 * shown account's number equals the stored "countAcc".
 */
package com.renlaria.android.fragments;

import android.content.DialogInterface;

class SettingsMultiAccDebugAccountInUseDeleteListener implements DialogInterface.OnClickListener {
    final SettingsMultiAccDebugAccountListener outer;

    SettingsMultiAccDebugAccountInUseDeleteListener(SettingsMultiAccDebugAccountListener outer) {
        this.outer = outer;
    }

    public void onClick(DialogInterface dialog, int which) {
    }
}
