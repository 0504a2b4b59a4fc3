/*
 * Handles a preference click by starting ListDon in the wrapper activity and marks the click as
 * consumed.
 */
package com.renlaria.android.fragments.settingscoffee;

import android.os.Bundle;
import android.support.v7.preference.Preference;

import com.renlaria.android.navigation.Navigate;

/**
 * Opens ListDon with don set to true, matching the allDon click in CoffeeAboutFragment.
 */
class CoffeeAboutDonorsListener implements Preference.OnPreferenceClickListener {
    /**
     * The activity is read only at click time, so the fragment must still be attached when the
     * preference is tapped.
     */
    final CoffeeAboutFragment fragment;

    CoffeeAboutDonorsListener(CoffeeAboutFragment fragment) {
        this.fragment = fragment;
    }

    public boolean onPreferenceClick(Preference preference) {
        Bundle args = new Bundle();
        args.putBoolean("don", true);
        Navigate.to(ListDon.class, args, this.fragment.getActivity());
        return true;
    }
}
