package com.renlaria.android.fragments;

import android.content.DialogInterface;

/**
 * No-op listener; it is paired with an empty label for account 1.
 */
class SettingsFragment$16$2$4 implements DialogInterface.OnClickListener {
    final SettingsFragment$16$2 outer;

    SettingsFragment$16$2$4(SettingsFragment$16$2 outer) {
        this.outer = outer;
    }

    public void onClick(DialogInterface dialog, int arg1) {
    }
}
