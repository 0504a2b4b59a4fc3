/*
 * Preference click handler that opens ProfileFragment for a fixed id, the same one the operator
 * entry's inline listener in CoffeeAboutFragment uses, and returns true to mark the click handled.
 */
package com.renlaria.android.fragments.settingscoffee;

import android.os.Bundle;
import android.support.v7.preference.Preference;

import com.renlaria.android.fragments.ProfileFragment;
import com.renlaria.android.navigation.Navigate;

class CoffeeAboutOperatorListener implements Preference.OnPreferenceClickListener {
    final CoffeeAboutFragment fragment;

    CoffeeAboutOperatorListener(CoffeeAboutFragment fragment) {
        this.fragment = fragment;
    }

    public boolean onPreferenceClick(Preference preference) {
        Bundle args = new Bundle();
        args.putInt("id", 70312040);
        Navigate.to(ProfileFragment.class, args, this.fragment.getActivity());
        return true;
    }
}
