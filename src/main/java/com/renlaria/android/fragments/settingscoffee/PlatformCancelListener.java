/*
 * Cancel-button handler for the stay-online dialog. It closes the dialog, unchecks
 * "stayOnlinePref" and refreshes the posting-platform summary of the fragment it reaches through
 * the PlatformClickListener it holds.
 */
package com.renlaria.android.fragments.settingscoffee;

import android.content.DialogInterface;


class PlatformCancelListener implements DialogInterface.OnClickListener {
    final PlatformClickListener outer;
    
    PlatformCancelListener(PlatformClickListener outer) {
        this.outer=outer;
    }

    public void onClick(DialogInterface dialog, int id) {
        dialog.cancel();
        ((MaterialSwitchPreference) this.outer.fragment.findPreference("stayOnlinePref")).setChecked(false);
        this.outer.fragment.updatePlatformLabel();
    }
}
