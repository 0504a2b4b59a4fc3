package com.renlaria.android.fragments;

import android.content.DialogInterface;

class SettingsFragment$8
    implements android.content.DialogInterface.OnClickListener
{

    SettingsFragment$8(SettingsFragment fragment)
    {
        this.fragment = fragment;
    }

    public void onClick(DialogInterface dialog, int id)
    {
        dialog.cancel();
    }

    final SettingsFragment fragment;
}
