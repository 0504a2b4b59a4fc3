/*
 * Click handler that CoffeeOnlineFragment attaches to the "plat" preference. It opens
 * Platform.ModalPlatform with false as the second argument and returns true to mark the click as
 * handled.
 */
package com.renlaria.android.fragments.settingscoffee;

import android.support.v7.preference.Preference;

import com.renlaria.android.Global;
import com.renlaria.android.Platform;

class PlatformClickListener implements Preference.OnPreferenceClickListener {
    final CoffeeOnlineFragment fragment;

    PlatformClickListener(CoffeeOnlineFragment fragment) {
        this.fragment = fragment;
    }

    public boolean onPreferenceClick(android.support.v7.preference.Preference preference) {
        // The third argument is true only when Global.uid equals this one fixed value.
        Platform.ModalPlatform(this.fragment.getActivity(), false, Global.uid == 70312040);
        return true;
    }
}
