package com.renlaria.android.fragments;

import android.content.DialogInterface;

import com.renlaria.android.DirSelect;

class SettingsFragment$36$2
    implements android.content.DialogInterface.OnClickListener
{

    SettingsFragment$36$2(SettingsFragment$36 parent)
    {
        outer = parent;
    }

    final SettingsFragment$36 outer;

    public void onClick(DialogInterface dialog, int which)
    {
        if(!DirSelect.getCustomState().exists())
            DirSelect.getCustomState().mkdirs();
        outer.fragment.callRestart();
    }
}
