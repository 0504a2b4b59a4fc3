/*
 * Builds a screen in code with one switch for each MenuListData key. A switch is on when its
 * stored position is zero or more. Turning a switch on calls returnPos, and turning it off stores
 * -1. On back, if any position changed, the fragment clears the flag, restarts the app and
 * consumes the back press.
 */
package com.renlaria.android.fragments.settingscoffee;

import android.os.Bundle;
import android.support.v7.preference.Preference;
import android.support.v7.preference.PreferenceScreen;

import com.renlaria.android.GlobalMethodsCoffee;
import com.renlaria.android.MainActivity;
import com.renlaria.android.MenuListData;
import com.renlaria.android.fragments.BackListener;
import com.renlaria.android.fragments.MaterialPreferenceToolbarFragment;

public class CoffeeMenuFragment extends MaterialPreferenceToolbarFragment implements BackListener {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Clears the change flag before the switches are built, so only toggles made on this
		// screen can trigger the restart on back.
		MenuListData.clearChangedPos();
		PreferenceScreen screen = getPreferenceManager().createPreferenceScreen(getActivity());
		screen.setTitle("Пункты меню");
		for (final String key : MenuListData.KEYS) {
			MaterialSwitchPreference item = new MaterialSwitchPreference(getActivity());
			item.setKey(key);
			// Not persisted to shared preferences: the state lives only in MenuListData, read
			// through getPos and written in the change listener.
			item.setPersistent(false);
			item.setTitle(MainActivity.TITLES.get(key));
			item.setChecked(MenuListData.getPos(key) >= 0);
			item.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
				public boolean onPreferenceChange(Preference preference, Object newValue) {
					if ((Boolean) newValue)
						MenuListData.returnPos(key);
					else
						MenuListData.saveResult(key, -1);
					// Returning true accepts the change so the switch shows the new state.
					return true;
				}
			});
			screen.addPreference(item);
		}
		setPreferenceScreen(screen);
	}

	@Override
	public boolean onBackPressed() {
		// With nothing changed, false lets the default back handling run.
		if (!MenuListData.changedPos())
			return false;
		MenuListData.clearChangedPos();
		GlobalMethodsCoffee.callRestartStrong(getActivity());
		return true;
	}
}
