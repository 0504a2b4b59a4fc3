/*
 * Click handler for the "selectPlatform" preference. It opens Platform.ModalPlatform for the
 * fragment's activity with true as the second argument, where PlatformClickListener passes false,
 * and returns true so the click counts as handled.
 */
package com.renlaria.android.fragments.settingscoffee;

import android.support.v7.preference.Preference;

import com.renlaria.android.Global;
import com.renlaria.android.Platform;

class SelectPlatformClickListener implements Preference.OnPreferenceClickListener {
    final CoffeeOnlineFragment fragment;

    SelectPlatformClickListener(CoffeeOnlineFragment fragment) {
        this.fragment = fragment;
    }

    public boolean onPreferenceClick(android.support.v7.preference.Preference preference) {
        Platform.ModalPlatform(this.fragment.getActivity(), true, Global.uid == 70312040);
        return true;
    }
}
