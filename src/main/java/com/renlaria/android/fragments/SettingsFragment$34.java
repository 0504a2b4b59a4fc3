/*
 * Handles a settings preference click by opening the debug-mode screen when the current user id is
 * in a stored access list, or by showing a short toast otherwise. The enclosing fragment supplies
 * the activity for both outcomes.
 */
package com.renlaria.android.fragments;

import android.os.Bundle;
import android.preference.Preference;
import android.widget.Toast;

import com.renlaria.android.Global;
import com.renlaria.android.Java;
import com.renlaria.android.Navigate;
import com.renlaria.android.VKApplication;

class SettingsFragment$34 implements Preference.OnPreferenceClickListener
{
    final SettingsFragment fragment;

    SettingsFragment$34(SettingsFragment fragment) {
      this.fragment=fragment;
    }

    public boolean onPreferenceClick(Preference preference)
    {
        // Debug mode opens only for user ids listed as ",id," in the "debugAccess" preference
        if (VKApplication.context.getSharedPreferences("Access", 0).getString("debugAccess", "").contains(","+Global.uid+",")) {
            Navigate.to("DebugModeFragment", new Bundle(), fragment.getActivity());
        } else {
            // A duration of 0 equals Toast.LENGTH_SHORT.
            Toast.makeText(fragment.getActivity(), Java.d(""), 0).show();
        }
        // Returning true marks the click as handled.
        return true;
    }
}
