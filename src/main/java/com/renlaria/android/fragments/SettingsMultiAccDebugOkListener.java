/*
 * Does nothing when pressed; its outer reference is the path
 * SettingsMultiAccDebugOkAddAccountSaveListener uses to reach the fragment.
 */
package com.renlaria.android.fragments;

import android.content.DialogInterface;

class SettingsMultiAccDebugOkListener implements DialogInterface.OnClickListener {
    final SettingsMultiAccDebugListener outer;

    SettingsMultiAccDebugOkListener(SettingsMultiAccDebugListener outer) {
        this.outer = outer;
    }

    public void onClick(DialogInterface dialog, int id) {
    }
}
