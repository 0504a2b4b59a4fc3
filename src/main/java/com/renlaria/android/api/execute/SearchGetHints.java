/*
 * Fetches up to 20 search hints for q and turns each one into a UserProfile, whether it names a
 * person or a group.
 */
package com.renlaria.android.api.execute;

import com.renlaria.android.Log;
import com.renlaria.android.UserProfile;
import com.renlaria.android.api.VKAPIRequest;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/** Server hints for the quick search: people and groups (groups as profiles with uid = -id). */
public class SearchGetHints extends VKAPIRequest<List<UserProfile>> {

	public SearchGetHints(String q) {
		super("search.getHints");
		param("q", q).param("limit", 20).param("fields", "online,verified,photo_50,photo_100,photo_200,university_name");
	}

	@Override
	public List<UserProfile> parse(JSONObject o) {
		try {
			JSONArray items = o.getJSONArray("response");
			ArrayList<UserProfile> r = new ArrayList<>();
			for (int i = 0; i < items.length(); i++) {
				JSONObject item = items.getJSONObject(i);
				// Items with neither a profile key nor a group key are skipped.
				if (item.has("profile")) {
					r.add(new UserProfile(item.getJSONObject("profile")));
				} else if (item.has("group")) {
					JSONObject g = item.getJSONObject("group");
					UserProfile p = new UserProfile(g);
					// Groups get negative ids, e.g. group 42 becomes uid -42, and the hint's
					// description is kept in the university field.
					p.uid = -g.getInt("id");
					p.fullName = g.optString("name");
					p.university = item.optString("description", null);
					r.add(p);
				}
			}
			return r;
		} catch (Exception x) {
			// Any failure, such as a group without an integer id, is logged and gives null for the
			// whole list.
			Log.w("vk", x);
			return null;
		}
	}
}
