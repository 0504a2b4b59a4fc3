/*
 * Fetches one group and converts it with parseGroup, which is public and static, so it works on
 * any group JSON object.
 */
package com.renlaria.android.api.groups;

import com.renlaria.android.Global;
import com.renlaria.android.Log;
import com.renlaria.android.UserProfile;
import com.renlaria.android.api.VKAPIRequest;

import org.json.JSONArray;
import org.json.JSONObject;

/** A group's name and photo, as a profile with uid = -id (the form the lists keep groups in). */
public class GroupsGetById extends VKAPIRequest<UserProfile> {

	public GroupsGetById(int gid) {
		super("groups.getById");
		param("group_ids", gid);
	}

	public static UserProfile parseGroup(JSONObject g) {
		UserProfile p = new UserProfile();
		// The id is negated, e.g. group 15 becomes uid -15.
		p.uid = -g.optInt("id");
		p.fullName = g.optString("name");
		// Prefers photo_200 on screens denser than 1.5 and photo_100 on others, then falls back to
		// photo_50, and after that to null.
		p.photo = g.optString(Global.displayDensity > 1.5f ? "photo_200" : "photo_100", null);
		if (p.photo == null)
			p.photo = g.optString("photo_50", null);
		return p;
	}

	@Override
	public UserProfile parse(JSONObject o) {
		try {
			JSONArray r = o.getJSONArray("response");
			// An empty response array gives null, as does any failure.
			return r.length() > 0 ? parseGroup(r.getJSONObject(0)) : null;
		} catch (Exception x) {
			Log.w("vk", x);
			return null;
		}
	}
}
