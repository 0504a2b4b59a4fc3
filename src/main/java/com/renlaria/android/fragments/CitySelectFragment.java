/*
 * A dialog titled by the "hint" argument opens at once with an empty list, or with a single "none"
 * entry when "show_none" is set. Rows from database.getCities are appended when the response
 * arrives.
 */
package com.renlaria.android.fragments;

import android.app.DialogFragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.renlaria.android.R;
import com.renlaria.android.api.ListAPIRequest;
import com.renlaria.android.api.SimpleCallback;
import com.renlaria.android.data.VKList;
import com.renlaria.android.data.database.City;

/** A dialog listing the cities of the "country" argument; a tap hands the city to the callback. */
public class CitySelectFragment extends DialogFragment {

	public interface CityCallback {
		void onItemSelected(City item);
	}

	private CityCallback callback;
	private ArrayAdapter<City> adapter;

	public void setCallback(CityCallback callback) {
		this.callback = callback;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		getDialog().setTitle(getArguments().getString("hint"));
		ListView list = new ListView(getActivity());
		adapter = new ArrayAdapter<City>(getActivity(), android.R.layout.simple_list_item_1);
		// The none entry is a City with only a title and is always added first. It sits at
		// position 0, and the callback receives it like any other city.
		if (getArguments().getBoolean("show_none")) {
			City none = new City();
			none.title = getString(R.string.city_none);
			adapter.add(none);
		}
		list.setAdapter(adapter);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The callback is optional; the dialog closes either way.
				if (callback != null)
					callback.onItemSelected(adapter.getItem(position));
				dismiss();
			}
		});
		// Cities for the "country" argument are requested with need_all and a count of 1000, and
		// the results are appended after the optional none entry.
		new ListAPIRequest<City>("database.getCities", City.class).param("country_id", getArguments().getInt("country")).param("need_all", 1).param("count", 1000)
				.setCallback(new SimpleCallback<VKList<City>>(this) {
					@Override
					public void success(VKList<City> result) {
						// adapter is nulled in onDestroyView, so a response that arrives after the
						// view is gone is dropped.
						if (adapter != null && result != null)
							adapter.addAll(result);
					}
				}).exec(getActivity());
		return list;
	}

	@Override
	public void onDestroyView() {
		adapter = null;
		super.onDestroyView();
	}
}
