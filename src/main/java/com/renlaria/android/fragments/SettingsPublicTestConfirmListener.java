/*
 * Confirm handler that sets publicTest to true in the OTA preferences file, opened with mode 0
 * (private), and commits the change at once.
 */
package com.renlaria.android.fragments;

import android.content.DialogInterface;

import com.renlaria.android.VKApplication;

class SettingsPublicTestConfirmListener
    implements android.content.DialogInterface.OnClickListener
{

    SettingsPublicTestConfirmListener(SettingsPublicTest parent)
    {
        outer = parent;
    }

    final SettingsPublicTest outer;

    public void onClick(DialogInterface dialog, int which)
    {
        VKApplication.context.getSharedPreferences("OTA", 0).edit().putBoolean("publicTest", true).commit();
    }
}
