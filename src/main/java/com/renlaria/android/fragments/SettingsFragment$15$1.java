package com.renlaria.android.fragments;

import android.content.DialogInterface;

class SettingsFragment$15$1 implements DialogInterface.OnClickListener {
    final SettingsFragment$15 outer;

    SettingsFragment$15$1(final SettingsFragment$15 outer) {
        this.outer = outer;
    }

    public void onClick(final DialogInterface dialog, final int which) {
    }
}
