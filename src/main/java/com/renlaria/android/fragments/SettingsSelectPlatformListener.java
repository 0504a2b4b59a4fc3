/*
 * A preference click listener that opens the platform choice through Platform.ModalPlatform on the
 * fragment's activity and reports the click as handled.
 */
package com.renlaria.android.fragments;

import android.preference.Preference;

import com.renlaria.android.Platform;

class SettingsSelectPlatformListener
    implements Preference.OnPreferenceClickListener
{

    SettingsSelectPlatformListener(SettingsFragment fragment)
    {
        this.fragment = fragment;
    }

    public boolean onPreferenceClick(Preference preference)
    {
        Platform.ModalPlatform(fragment.getActivity());
        return true;
    }

    final SettingsFragment fragment;
}
