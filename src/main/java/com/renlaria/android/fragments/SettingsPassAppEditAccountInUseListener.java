/*
 * No-op positive-button handler for the active account, so pressing it only closes the dialog and
 * does not log in.
 */
package com.renlaria.android.fragments;

import android.content.DialogInterface;

class SettingsPassAppEditAccountInUseListener implements DialogInterface.OnClickListener {
    final SettingsPassAppEditAccountListener outer;

    SettingsPassAppEditAccountInUseListener(SettingsPassAppEditAccountListener outer) {
        this.outer = outer;
    }

    public void onClick(final DialogInterface dialog, final int which) {
    }
}
