package com.renlaria.android.fragments;

import android.content.DialogInterface;

/**
 * No-op listener that replaces the edit button for the account in use.
 */
class SettingsFragment$18$2$5 implements DialogInterface.OnClickListener {
    final SettingsFragment$18$2 outer;

    SettingsFragment$18$2$5(SettingsFragment$18$2 outer) {
        this.outer = outer;
    }

    public void onClick(DialogInterface dialog, int which) {
    }
}
