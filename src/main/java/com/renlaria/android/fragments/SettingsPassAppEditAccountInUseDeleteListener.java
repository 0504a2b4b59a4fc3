/*
 * No-op handler that replaces the real delete listener when the chosen row is the active account,
 * so that account cannot be removed.
 */
package com.renlaria.android.fragments;

import android.content.DialogInterface;

class SettingsPassAppEditAccountInUseDeleteListener implements DialogInterface.OnClickListener {
    final SettingsPassAppEditAccountListener outer;

    SettingsPassAppEditAccountInUseDeleteListener(SettingsPassAppEditAccountListener outer) {
        this.outer = outer;
    }

    public void onClick(final DialogInterface dialog, final int which) {
    }
}
