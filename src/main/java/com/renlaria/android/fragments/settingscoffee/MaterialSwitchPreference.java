/*
 * A SwitchPreference subclass that adds no behaviour; the two-argument constructor is the one used
 * when inflating from XML.
 */
package com.renlaria.android.fragments.settingscoffee;

import android.content.Context;
import android.support.v14.preference.SwitchPreference;
import android.util.AttributeSet;

public class MaterialSwitchPreference extends SwitchPreference {

	public MaterialSwitchPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MaterialSwitchPreference(Context context) {
		super(context);
	}
}
