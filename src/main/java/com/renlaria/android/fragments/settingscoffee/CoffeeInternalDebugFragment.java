/*
 * A settings screen built only from the coffee_internal_debug preference XML, under the base
 * class's toolbar.
 */
package com.renlaria.android.fragments.settingscoffee;

import android.os.Bundle;

import com.renlaria.android.R;
import com.renlaria.android.fragments.MaterialPreferenceToolbarFragment;

public class CoffeeInternalDebugFragment extends MaterialPreferenceToolbarFragment {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.coffee_internal_debug);
	}
}
