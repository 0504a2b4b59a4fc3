/*
 * Does nothing when pressed: it backs the positive button that replaces login when the shown
 * account matches the stored "countAcc".
 */
package com.renlaria.android.fragments;

import android.content.DialogInterface;

class SettingsMultiAccDebugAccountInUseListener implements DialogInterface.OnClickListener {
    final SettingsMultiAccDebugAccountListener outer;

    SettingsMultiAccDebugAccountInUseListener(SettingsMultiAccDebugAccountListener outer) {
        this.outer = outer;
    }

    public void onClick(DialogInterface dialog, int which) {
    }
}
