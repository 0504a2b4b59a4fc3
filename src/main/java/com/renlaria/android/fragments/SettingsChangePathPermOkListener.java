/*
 * Positive-button listener with an empty onClick; pressing OK just dismisses the debug dialog,
 * which AlertDialog buttons do by default.
 */
package com.renlaria.android.fragments;

import android.content.DialogInterface;

class SettingsChangePathPermOkListener
    implements android.content.DialogInterface.OnClickListener
{

    SettingsChangePathPermOkListener(SettingsChangePathPermListener parent)
    {
        outer = parent;
    }

    final SettingsChangePathPermListener outer;

    public void onClick(DialogInterface dialog, int id)
    {
    }
}
