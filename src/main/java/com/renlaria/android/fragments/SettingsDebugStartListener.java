/*
 * When the preference is clicked, starts DebugPrefsActivity from the application context and shows
 * a short warning toast in the fragment's activity.
 */
package com.renlaria.android.fragments;

import android.content.Context;
import android.content.Intent;
import android.preference.Preference;
import android.widget.Toast;

import com.renlaria.android.DebugPrefsActivity;
import com.renlaria.android.VKApplication;

class SettingsDebugStartListener implements Preference.OnPreferenceClickListener {

	 SettingsDebugStartListener(SettingsFragment fragment) {
		this.fragment = fragment;
	}

	public boolean onPreferenceClick(Preference preference)
	  {
	    Context contxt = VKApplication.context;
	    Intent intent = new Intent(contxt, DebugPrefsActivity.class);
	    // This flag is needed because the activity is started from the application context, not
	    // from an Activity.
	    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	    contxt.startActivity(intent);
	    Toast toast = Toast.makeText(fragment.getActivity(), "Всё на ваш страх и риск!", Toast.LENGTH_SHORT);
	    toast.show();
	    return true;
	  }

	final SettingsFragment fragment;
}
