package com.renlaria.android.fragments;

import android.content.DialogInterface;

import com.renlaria.android.VKApplication;

class SettingsFragment$38$2
    implements android.content.DialogInterface.OnClickListener
{

    SettingsFragment$38$2(SettingsFragment$38 parent)
    {
        outer = parent;
    }

    final SettingsFragment$38 outer;

    public void onClick(DialogInterface dialog, int which)
    {
        VKApplication.context.getSharedPreferences("OTA", 0).edit().putBoolean("publicTest", true).commit();
    }
}
