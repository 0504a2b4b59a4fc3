/*
 * Reacts to the pin switch goSetPin. Turning it on or off writes setterPin to the default shared
 * preferences and shows a toast. Turning it on also requires a stored pin code, which is checked
 * through PinHelper.decrypt.
 */
package com.renlaria.android.fragments;

import android.preference.Preference;
import android.preference.PreferenceManager;
import android.widget.Toast;

import com.renlaria.android.PinHelper;
import com.renlaria.android.VKApplication;
import com.renlaria.android.ui.MaterialSwitchPreference;

/**
 * Holds the settings fragment, which the other listeners reach through outer.fragment.
 */
class SettingsGoSetPinListener implements Preference.OnPreferenceChangeListener {
    final SettingsFragment fragment;

    SettingsGoSetPinListener(SettingsFragment fragment) {
        this.fragment = fragment;
    }

    /**
     * Turning the pin off always clears setterPin. Turning it on is refused, and goSetPin is
     * unchecked, when PinHelper.decrypt of the stored enPinCode yields "empty"; only then is the change
     * rejected.
     */
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        if (newValue.toString() == "false") {
            PreferenceManager.getDefaultSharedPreferences(VKApplication.context).edit().putBoolean("setterPin", false).commit();
            Toast.makeText(this.fragment.getActivity(), "Pin-код выключен", Toast.LENGTH_SHORT).show();
        } else if (PinHelper.decrypt(PreferenceManager.getDefaultSharedPreferences(VKApplication.context).getString("enPinCode", "FCp2Y8AeP0HZIBdnys89lA==")).equals("empty")) {
            // The switch is unchecked here as well as the change being refused, so the shown state
            // matches what is stored.
            MaterialSwitchPreference chDir = (MaterialSwitchPreference) this.fragment.findPreference("goSetPin");
            chDir.setChecked(false);
            Toast.makeText(this.fragment.getActivity(), "Для начала установите pin-код", Toast.LENGTH_SHORT).show();
            // Returning false tells the preference framework not to save the new value.
            return false;
        } else {
            PreferenceManager.getDefaultSharedPreferences(VKApplication.context).edit().putBoolean("setterPin", true).commit();
            Toast.makeText(this.fragment.getActivity(), "Pin-код включен", Toast.LENGTH_SHORT).show();
        }
        return true;
    }
}
