/*
 * Copies the changed preference value into the postingOffline boolean of the default
 * SharedPreferences and accepts every change by returning true.
 */
package com.renlaria.android.fragments;

import android.preference.Preference;
import android.preference.PreferenceManager;

import com.renlaria.android.VKApplication;

class SettingsPostingOfflineListener
    implements Preference.OnPreferenceChangeListener
{

    SettingsPostingOfflineListener(SettingsFragment fragment)
    {
        this.fragment = fragment;
    }

    public boolean onPreferenceChange(Preference preference, Object newValue)
    {
        // Only a value whose text is exactly true stores true; any other value, such as false,
        // stores false, and commit writes before the method returns.
        if("true".equals(newValue.toString()))
        {
            PreferenceManager.getDefaultSharedPreferences(VKApplication.context).edit().putBoolean("postingOffline", true).commit();
            return true;
        } else
        {
            PreferenceManager.getDefaultSharedPreferences(VKApplication.context).edit().putBoolean("postingOffline", false).commit();
            return true;
        }
    }

    final SettingsFragment fragment;
}
