/*
 * Cancel-button handler for an online-mode dialog. It closes the dialog and turns the "offline"
 * switch back on, reaching the fragment through the SelectPlatformClickListener it holds.
 */
package com.renlaria.android.fragments.settingscoffee;

import android.content.DialogInterface;


class OfflineCancelListener implements DialogInterface.OnClickListener {
    final SelectPlatformClickListener outer;

    OfflineCancelListener(SelectPlatformClickListener outer) {
        this.outer = outer;
    }

    public void onClick(DialogInterface dialog, int id) {
        dialog.cancel();
        ((MaterialSwitchPreference) this.outer.fragment.findPreference("offline")).setChecked(true);
    }
}
