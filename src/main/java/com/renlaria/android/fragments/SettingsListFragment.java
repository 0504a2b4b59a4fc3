/*
 * Lists every entry of the SPGet.DEF preferences as a key: value row in a plain list.
 */
package com.renlaria.android.fragments;

import android.app.ListFragment;
import android.os.Bundle;
import android.widget.ArrayAdapter;

import com.renlaria.android.SPGet;

import java.util.ArrayList;
import java.util.Map;
import java.util.TreeMap;

/** The stored settings, one row per key with its value. */
public class SettingsListFragment extends ListFragment {

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		getActivity().setTitle("Все настройки");
		ArrayList<String> rows = new ArrayList<>();
		// Copying into a TreeMap sorts the rows by key name, since getAll gives no particular
		// order.
		for (Map.Entry<String, ?> e : new TreeMap<>(SPGet.DEF().getAll()).entrySet())
			rows.add(e.getKey() + ": " + e.getValue());
		setListAdapter(new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1, rows));
	}
}
