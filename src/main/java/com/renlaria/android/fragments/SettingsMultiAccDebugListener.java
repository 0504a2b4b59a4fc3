/*
 * Builds a selectable text dump of the multi-account state from the default SharedPreferences and
 * shows it in a dialog whose OK button just closes it. The active slot number countAcc is read
 * first and reused as the key suffix for the login, uid and platform values, with Global.uid shown
 * beside them for comparison.
 */
package com.renlaria.android.fragments;

import android.preference.Preference;
import android.preference.PreferenceManager;
import android.view.Gravity;
import android.widget.TextView;

import com.renlaria.android.Global;
import com.renlaria.android.VKAlertDialog;
import com.renlaria.android.VKApplication;

class SettingsMultiAccDebugListener implements Preference.OnPreferenceClickListener {
    final SettingsFragment fragment;

    SettingsMultiAccDebugListener(SettingsFragment fragment) {
        this.fragment = fragment;
    }

    /**
     * Shows selectable debug values for the account in use. Key suffixes come from countAcc: for
     * example, countAcc 2 reads login2, uid2 and platform2. Missing strings show "empty" and
     * missing ints show 555.
     */
    public boolean onPreferenceClick(Preference preference) {
        TextView showText = new TextView(this.fragment.getActivity());
        showText.setGravity(Gravity.BOTTOM);
        showText.setTextSize(11.0f);
        // Default SharedPreferences are fetched again for each value; when countAcc is absent the
        // suffix becomes 555, so the lookups read keys such as login555 and uid555 and usually end
        // on their own defaults too.
        showText.setText("\n CurrentAcc: " + PreferenceManager.getDefaultSharedPreferences(VKApplication.context).getInt("countAcc", 555) + "\n CurrentLogin : " + PreferenceManager.getDefaultSharedPreferences(VKApplication.context).getString("login" + String.valueOf(PreferenceManager.getDefaultSharedPreferences(VKApplication.context).getInt("countAcc", 555)), "empty") + "\n CurrentUid: " + PreferenceManager.getDefaultSharedPreferences(VKApplication.context).getInt("uid" + String.valueOf(PreferenceManager.getDefaultSharedPreferences(VKApplication.context).getInt("countAcc", 555)), 555) + "\n GlobalUid: " + Global.uid + "\n PlatformMulti: " + PreferenceManager.getDefaultSharedPreferences(VKApplication.context).getString("platform" + String.valueOf(PreferenceManager.getDefaultSharedPreferences(VKApplication.context).getInt("countAcc", 555)), "empty"));
        showText.setTextIsSelectable(true);
        new VKAlertDialog.Builder(this.fragment.getActivity()).setView(showText).setTitle("Debug").setPositiveButton("OK", new SettingsMultiAccDebugOkListener(this)).show();
        // Returning true reports the click as handled by this listener.
        return true;
    }
}
