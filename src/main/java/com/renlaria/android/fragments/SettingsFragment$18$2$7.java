package com.renlaria.android.fragments;

import android.content.DialogInterface;

/**
 * No-op listener for the button that marks the account in use.
 */
class SettingsFragment$18$2$7 implements DialogInterface.OnClickListener {
    final SettingsFragment$18$2 outer;

    SettingsFragment$18$2$7(SettingsFragment$18$2 outer) {
        this.outer = outer;
    }

    public void onClick(DialogInterface dialog, int which) {
    }
}
