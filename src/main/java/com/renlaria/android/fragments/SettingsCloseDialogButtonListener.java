/*
 * Receives button clicks from a dialog for a SettingsCloseDialog, which it keeps as outer.
 */
package com.renlaria.android.fragments;

import android.content.DialogInterface;

class SettingsCloseDialogButtonListener implements DialogInterface.OnClickListener {
    final SettingsCloseDialog outer;

    SettingsCloseDialogButtonListener(SettingsCloseDialog outer) {
        this.outer = outer;
    }

    /**
     * Ignores both dialog and id, so a click changes no state here.
     */
    public void onClick(DialogInterface dialog, int id) {
    }
}
