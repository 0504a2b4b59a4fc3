package com.renlaria.android.fragments;

import android.preference.Preference;

import com.renlaria.android.Platform;

class SettingsFragment$40
    implements Preference.OnPreferenceClickListener
{

    SettingsFragment$40(SettingsFragment fragment)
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
