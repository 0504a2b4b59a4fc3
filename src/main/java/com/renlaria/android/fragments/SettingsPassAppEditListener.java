/*
 * Preference click handler that creates a PasswordCoffee for the fragment's activity with argument
 * 1, and returns true to mark the click as handled.
 */
package com.renlaria.android.fragments;

import android.preference.Preference;

import com.renlaria.android.PasswordCoffee;

class SettingsPassAppEditListener implements Preference.OnPreferenceClickListener {
    final SettingsFragment fragment;

    SettingsPassAppEditListener(final SettingsFragment fragment) {
        this.fragment = fragment;
    }

    public boolean onPreferenceClick(final Preference preference) {
        new PasswordCoffee(fragment.getActivity(), 1);
        return true;
    }
}
