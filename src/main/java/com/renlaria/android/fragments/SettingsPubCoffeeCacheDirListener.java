/*
 * Stores the typed path under "cacheDirCoffee" in the default preferences. It then creates the
 * folder that DirSelect.getCustomState returns if that folder is absent. Finally it shows that
 * folder in the "viewDir" summary and in a toast.
 */
package com.renlaria.android.fragments;

import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.widget.EditText;
import android.widget.Toast;

import com.renlaria.android.DirSelect;
import com.renlaria.android.VKApplication;

class SettingsPubCoffeeCacheDirListener implements DialogInterface.OnClickListener {

	 SettingsPubCoffeeCacheDirListener(SettingsPubCoffeeListener owner, EditText input) {
		this.owner=owner;
		this.input=input;
	}

	public void onClick(DialogInterface dialog, int id)
	  {
	    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(VKApplication.context);
	    SharedPreferences.Editor editor = prefs.edit();
	    editor.putString("cacheDirCoffee", input.getText().toString());
	    editor.commit();
	    // getCustomState is called anew for each use below. mkdirs also creates missing parent
	    // folders, and its result is ignored, so the summary and toast show the path either way.
	    if (!DirSelect.getCustomState().exists()){
	    	DirSelect.getCustomState().mkdirs();
	    }
	        owner.fragment.findPreference("viewDir").setSummary(String.valueOf(DirSelect.getCustomState()));
	        Toast.makeText(owner.fragment.getActivity(),"Путь: " + DirSelect.getCustomState(), Toast.LENGTH_SHORT).show();
	  }

	final SettingsPubCoffeeListener owner;
	private final EditText input;
}
