package com.renlaria.android.fragments;

import android.content.DialogInterface;

class FuckYouDismissListener implements DialogInterface.OnClickListener {
    final FuckYouPreferenceClickListener parent;

    FuckYouDismissListener(FuckYouPreferenceClickListener listener) {
        this.parent = listener;
    }

    /**
     * This does nothing, because a dialog button click already closes the dialog.
     */
    public void onClick(DialogInterface dialog, int id) {}
}
