/*
 * Runnable that calls C2DM.start and then shows a short toast with a fixed message on the activity
 * of the fragment, reached through its SettingsSelectPlatformListener owner.
 */
package com.renlaria.android.fragments;

import android.widget.Toast;

import com.renlaria.android.C2DM;

class SettingsSelectPlatformGcmRunnable
    implements Runnable
{

    SettingsSelectPlatformGcmRunnable(SettingsSelectPlatformListener parent)
    {
        outer = parent;
    }

    final SettingsSelectPlatformListener outer;

    public void run()
    {
        C2DM.start();
        Toast.makeText(outer.fragment.getActivity(), "\u0420\u0435\u0433\u0438\u0441\u0442\u0440\u0430\u0446\u0438\u044F GCM \u043E\u0431\u043D\u043E\u0432\u043B\u0435\u043D\u0430.", Toast.LENGTH_SHORT).show();
    }
}
