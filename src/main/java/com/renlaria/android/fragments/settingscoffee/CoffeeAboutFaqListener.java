/*
 * Preference click handler that opens WikiViewFragment with the same oid and pid as the FAQ
 * entry's inline listener in CoffeeAboutFragment, using the stored fragment's activity.
 */
package com.renlaria.android.fragments.settingscoffee;

import android.os.Bundle;
import android.support.v7.preference.Preference;

import com.renlaria.android.fragments.WikiViewFragment;
import com.renlaria.android.navigation.Navigate;

class CoffeeAboutFaqListener implements Preference.OnPreferenceClickListener {
    final CoffeeAboutFragment fragment;

    CoffeeAboutFaqListener(CoffeeAboutFragment fragment) {
        this.fragment = fragment;
    }

    public boolean onPreferenceClick(Preference preference) {
        Bundle args = new Bundle();
        args.putInt("oid", -78466802);
        args.putInt("pid", 51666423);
        Navigate.to(WikiViewFragment.class, args, this.fragment.getActivity());
        // Returning true marks the click as handled.
        return true;
    }
}
