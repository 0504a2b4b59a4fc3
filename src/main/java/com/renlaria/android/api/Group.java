/*
 * A community parsed from API JSON; toString gives its name.
 */
package com.renlaria.android.api;

import com.renlaria.android.Global;

import org.json.JSONObject;

public class Group {

	public int id;
	public String name, photo;
	public int type;
	public int isClosed;
	public int startTime;

	public Group() {
	}

	public Group(JSONObject o) {
		// Stored positive, so -42 and 42 give the same id.
		id = Math.abs(o.optInt("id"));
		name = o.optString("name");
		photo = o.optString(Global.displayDensity > 1.5f ? "photo_200" : "photo_100", null);
		if (photo == null)
			photo = o.optString("photo_50", null);
		String t = o.optString("type", "group");
		// event maps to 1, page to 2, and anything else, including a missing type, to 0.
		type = "event".equals(t) ? 1 : "page".equals(t) ? 2 : 0;
		isClosed = o.optInt("is_closed");
		startTime = o.optInt("start_date");
	}

	@Override
	public String toString() {
		return name;
	}
}
