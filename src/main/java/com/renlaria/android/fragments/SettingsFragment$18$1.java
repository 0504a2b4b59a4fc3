package com.renlaria.android.fragments;

import android.content.DialogInterface;

/**
 * Empty listener for the debug dialog's OK button, which just closes it.
 */
class SettingsFragment$18$1 implements DialogInterface.OnClickListener {
    final SettingsFragment$18 outer;

    SettingsFragment$18$1(SettingsFragment$18 outer) {
        this.outer = outer;
    }

    static SettingsFragment$18 access$0(SettingsFragment$18$1 listener) {
        return listener.outer;
    }

    public void onClick(DialogInterface dialog, int id) {
    }
}
