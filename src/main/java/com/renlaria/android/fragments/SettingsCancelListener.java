/*
 * Negative-button listener that cancels its dialog; SettingsCancelLoginHandler reaches the
 * fragment through the fragment field.
 */
package com.renlaria.android.fragments;

import android.content.DialogInterface;

class SettingsCancelListener
    implements android.content.DialogInterface.OnClickListener
{

    SettingsCancelListener(SettingsFragment fragment)
    {
        this.fragment = fragment;
    }

    public void onClick(DialogInterface dialog, int id)
    {
        dialog.cancel();
    }

    final SettingsFragment fragment;
}
