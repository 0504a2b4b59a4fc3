/*
 * Dialog listener that creates the custom state directory when it is missing, ignoring the result
 * of mkdirs, then asks the fragment reached through outer to restart.
 */
package com.renlaria.android.fragments;

import android.content.DialogInterface;

import com.renlaria.android.DirSelect;

class SettingsChangePathPermCreateDirListener
    implements android.content.DialogInterface.OnClickListener
{

    SettingsChangePathPermCreateDirListener(SettingsChangePathPermListener parent)
    {
        outer = parent;
    }

    final SettingsChangePathPermListener outer;

    public void onClick(DialogInterface dialog, int which)
    {
        if(!DirSelect.getCustomState().exists())
            DirSelect.getCustomState().mkdirs();
        outer.fragment.callRestart();
    }
}
