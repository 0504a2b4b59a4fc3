package com.renlaria.android.fragments;

import android.content.DialogInterface;

class SettingsFragment$38$1
    implements android.content.DialogInterface.OnClickListener
{

    SettingsFragment$38$1(SettingsFragment$38 parent)
    {
        outer = parent;
    }

    final SettingsFragment$38 outer;

    public void onClick(DialogInterface dialog, int id)
    {
    }
}
