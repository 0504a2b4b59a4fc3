package com.renlaria.android.fragments;

import android.content.DialogInterface;

class SettingsFragment$36$1
    implements android.content.DialogInterface.OnClickListener
{

    SettingsFragment$36$1(SettingsFragment$36 parent)
    {
        outer = parent;
    }

    final SettingsFragment$36 outer;

    public void onClick(DialogInterface dialog, int id)
    {
    }
}
