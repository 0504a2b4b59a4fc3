package com.renlaria.android.fragments;

import android.content.DialogInterface;

/**
 * No-op listener for the button that marks the account in use.
 */
class SettingsFragment$16$2$7 implements DialogInterface.OnClickListener {
    final SettingsFragment$16$2 outer;

    SettingsFragment$16$2$7(SettingsFragment$16$2 outer) {
        this.outer = outer;
    }

    public void onClick(DialogInterface dialog, int arg1) {
    }
}
