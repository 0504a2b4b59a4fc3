/*
 * On cancel, closes the dialog and sets the "offline" switch preference back to checked, so the
 * switch is on again after the dialog is declined.
 */
package com.renlaria.android.fragments;

import android.content.DialogInterface;

import com.renlaria.android.ui.MaterialSwitchPreference;

class SettingsOutRequestsOfflineCancelListener implements DialogInterface.OnClickListener {
    final SettingsOutRequestsListener outer;

    SettingsOutRequestsOfflineCancelListener(SettingsOutRequestsListener outer) {
        this.outer = outer;
    }

    public void onClick(DialogInterface dialog, int id) {
        dialog.cancel();
        ((MaterialSwitchPreference) this.outer.fragment.findPreference("offline")).setChecked(true);
    }
}
