package com.renlaria.android.fragments;

import android.content.DialogInterface;

/**
 * Empty listener; clicking its button only closes the dialog.
 */
class SettingsFragment$17$1 implements DialogInterface.OnClickListener {
    final SettingsFragment$17 outer;

    SettingsFragment$17$1(SettingsFragment$17 outer) {
        this.outer = outer;
    }

    public void onClick(DialogInterface dialog, int id) {
    }
}
