/*
 * No-op handler on the first account's delete button; that button gets an empty label, so it
 * offers no action.
 */
package com.renlaria.android.fragments;

import android.content.DialogInterface;

class SettingsPassAppEditAccountHiddenDeleteListener implements DialogInterface.OnClickListener {
    final SettingsPassAppEditAccountListener outer;

    SettingsPassAppEditAccountHiddenDeleteListener(SettingsPassAppEditAccountListener outer) {
        this.outer = outer;
    }

    public void onClick(final DialogInterface dialog, final int which) {
    }
}
