/*
 * A list of parsed items that also keeps the server's total count.
 */
package com.renlaria.android.data;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

public class VKList<T> extends ArrayList<T> {

	private int total;

	public VKList() {
	}

	public VKList(JSONObject response, Parser<T> parser) throws JSONException {
		JSONArray items = response.optJSONArray("items");
		if (items != null) {
			for (int i = 0; i < items.length(); i++) {
				T item = parser.parse(items.getJSONObject(i));
				if (item != null)
					add(item);
			}
		}
		// Without a count field the total falls back to the number of items kept, which leaves out
		// null results from the parser.
		total = response.optInt("count", size());
	}

	public int total() {
		return total;
	}
}
