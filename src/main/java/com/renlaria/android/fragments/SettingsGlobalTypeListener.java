/*
 * Mirrors a changed preference into the default shared preferences as the boolean globalType,
 * committed synchronously, and always returns true so the change is accepted.
 */
package com.renlaria.android.fragments;

import android.preference.Preference;
import android.preference.PreferenceManager;

import com.renlaria.android.VKApplication;

class SettingsGlobalTypeListener
    implements Preference.OnPreferenceChangeListener
{

    SettingsGlobalTypeListener(SettingsFragment fragment)
    {
        this.fragment = fragment;
    }

    public boolean onPreferenceChange(Preference preference, Object newValue)
    {
        // Compares the string form of newValue, so only a value that prints exactly as false
        // stores false; every other value stores true.
        if("false".equals(newValue.toString()))
        {
            PreferenceManager.getDefaultSharedPreferences(VKApplication.context).edit().putBoolean("globalType", false).commit();
            return true;
        } else
        {
            PreferenceManager.getDefaultSharedPreferences(VKApplication.context).edit().putBoolean("globalType", true).commit();
            return true;
        }
    }

    final SettingsFragment fragment;
}
