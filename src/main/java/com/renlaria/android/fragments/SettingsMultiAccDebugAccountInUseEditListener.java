/*
 * Does nothing when pressed: it backs the blank neutral button that replaces edit when the shown
 * account's number equals the stored "countAcc".
 */
package com.renlaria.android.fragments;

import android.content.DialogInterface;

class SettingsMultiAccDebugAccountInUseEditListener implements DialogInterface.OnClickListener {
    final SettingsMultiAccDebugAccountListener outer;

    SettingsMultiAccDebugAccountInUseEditListener(SettingsMultiAccDebugAccountListener outer) {
        this.outer = outer;
    }

    public void onClick(DialogInterface dialog, int which) {
    }
}
