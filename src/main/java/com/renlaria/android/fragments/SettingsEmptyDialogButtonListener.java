/*
 * Dialog button listener whose onClick does nothing, so the button only dismisses the dialog;
 * outer is stored but never read here.
 */
package com.renlaria.android.fragments;

import android.content.DialogInterface;

class SettingsEmptyDialogButtonListener implements DialogInterface.OnClickListener {
    final SettingsEmptyDialog outer;

    SettingsEmptyDialogButtonListener(final SettingsEmptyDialog outer) {
        this.outer = outer;
    }

    public void onClick(final DialogInterface dialog, final int which) {
    }
}
