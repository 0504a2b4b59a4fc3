package com.renlaria.android.fragments;

import android.content.DialogInterface;

import com.renlaria.android.ui.MaterialSwitchPreference;

class SettingsFragment$20$1 implements DialogInterface.OnClickListener {
    final SettingsFragment$20 outer;

    SettingsFragment$20$1(SettingsFragment$20 outer) {
        this.outer = outer;
    }

    /**
     * Cancelling turns the offline switch back on. The cast requires that preference to be a
     * MaterialSwitchPreference.
     */
    public void onClick(DialogInterface dialog, int id) {
        dialog.cancel();
        ((MaterialSwitchPreference) SettingsFragment$20.access$0(this.outer).findPreference("offline")).setChecked(true);
    }
}
