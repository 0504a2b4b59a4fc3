/*
 * Click handler with an empty body; SettingsPassAppEditAddAccountSaveListener follows its outer
 * reference to reach the fragment.
 */
package com.renlaria.android.fragments;

import android.content.DialogInterface;

class SettingsPassAppEditAddAccountListener implements DialogInterface.OnClickListener {
    final SettingsPassAppEditListener outer;

    SettingsPassAppEditAddAccountListener(final SettingsPassAppEditListener outer) {
        this.outer = outer;
    }

    public void onClick(final DialogInterface dialog, final int which) {
    }
}
