package com.renlaria.android.fragments;

import android.content.DialogInterface;

class SettingsFragment$15$2$7 implements DialogInterface.OnClickListener {
    final SettingsFragment$15$2 outer;

    SettingsFragment$15$2$7(SettingsFragment$15$2 outer) {
        this.outer = outer;
    }

    public void onClick(final DialogInterface dialog, final int which) {
    }
}
