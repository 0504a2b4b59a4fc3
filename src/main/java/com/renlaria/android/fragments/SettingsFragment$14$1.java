package com.renlaria.android.fragments;

import android.content.DialogInterface;

class SettingsFragment$14$1 implements DialogInterface.OnClickListener {
    final SettingsFragment$14 outer;

    SettingsFragment$14$1(final SettingsFragment$14 outer) {
        this.outer = outer;
    }

    public void onClick(final DialogInterface dialog, final int which) {
    }
}
