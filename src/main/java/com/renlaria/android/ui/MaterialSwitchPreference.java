/*
 * A SwitchPreference subclass that adds nothing; its constructors pass straight to the platform
 * ones, the AttributeSet one for inflation from XML.
 */
package com.renlaria.android.ui;

import android.content.Context;
import android.preference.SwitchPreference;
import android.util.AttributeSet;

public class MaterialSwitchPreference extends SwitchPreference {

	public MaterialSwitchPreference(Context context) {
		super(context);
	}

	public MaterialSwitchPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
