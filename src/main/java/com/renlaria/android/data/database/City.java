/*
 * A city with an id and title parsed from JSON; toString gives the title for display.
 */
package com.renlaria.android.data.database;

import org.json.JSONObject;

public class City {

	public int id;
	public String title;

	public City() {
	}

	public City(JSONObject o) {
		id = o.optInt("id");
		title = o.optString("title");
	}

	@Override
	public String toString() {
		return title;
	}
}
