/*
 * No-op handler placed on the edit button when the chosen row is the active account, so that
 * account cannot be edited here.
 */
package com.renlaria.android.fragments;

import android.content.DialogInterface;

class SettingsPassAppEditAccountInUseEditListener implements DialogInterface.OnClickListener {
    final SettingsPassAppEditAccountListener outer;

    SettingsPassAppEditAccountInUseEditListener(SettingsPassAppEditAccountListener outer) {
        this.outer = outer;
    }

    public void onClick(final DialogInterface dialog, final int which) {
    }
}
