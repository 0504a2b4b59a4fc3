/*
 * Fetches the hidden users and groups with the listed profile fields. Each profile is parsed into
 * users, and each group is parsed through GroupsGetById.parseGroup into groups.
 */
package com.renlaria.android.api.newsfeed;

import com.renlaria.android.Log;
import com.renlaria.android.UserProfile;
import com.renlaria.android.api.VKAPIRequest;
import com.renlaria.android.api.groups.GroupsGetById;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/** The users and groups whose posts the news feed hides; groups come as profiles with uid = -id. */
public class NewsfeedGetBanned extends VKAPIRequest<NewsfeedGetBanned.Result> {

	public static class Result {
		public List<UserProfile> users = new ArrayList<>();
		public List<UserProfile> groups = new ArrayList<>();
	}

	public NewsfeedGetBanned() {
		super("newsfeed.getBanned");
		param("extended", 1);
		param("fields", "online,verified,photo_50,photo_100,photo_200");
	}

	@Override
	public Result parse(JSONObject o) {
		// Any JSON error, including a missing response, is logged and turns the whole result into
		// null instead of a partial list.
		try {
			JSONObject r = o.getJSONObject("response");
			Result res = new Result();
			JSONArray profiles = r.optJSONArray("profiles");
			// Either array may be absent, and its list then stays empty because both lists are
			// created with the Result.
			if (profiles != null)
				for (int i = 0; i < profiles.length(); i++)
					res.users.add(new UserProfile(profiles.getJSONObject(i)));
			JSONArray groups = r.optJSONArray("groups");
			if (groups != null)
				for (int i = 0; i < groups.length(); i++)
					res.groups.add(GroupsGetById.parseGroup(groups.getJSONObject(i)));
			return res;
		} catch (Exception x) {
			Log.w("vk", x);
			return null;
		}
	}
}
