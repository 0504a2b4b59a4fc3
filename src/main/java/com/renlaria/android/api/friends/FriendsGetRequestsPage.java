/*
 * Runs one execute script with three calls: incoming requests and recommendations, three of each
 * with mutual friends, plus 20 friend suggestions. The first two parts go through
 * FriendsGetRequests' parser and field list, and their totals are kept apart from the three
 * entries that are returned.
 */
package com.renlaria.android.api.friends;

import com.renlaria.android.Log;
import com.renlaria.android.UserProfile;
import com.renlaria.android.api.FriendRequest;
import com.renlaria.android.api.VKAPIRequest;
import com.renlaria.android.api.users.UsersSearch;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/** The friends screen's first page: three incoming requests, three recommendations and the suggestions, in one call. */
public class FriendsGetRequestsPage extends VKAPIRequest<FriendsGetRequestsPage.Result> {

	/**
	 * numRequests and numRecoms are server totals, so they can exceed the sizes of reqs and
	 * recommends.
	 */
	public static class Result {
		public List<FriendRequest> reqs, recommends;
		public List<UserProfile> suggested = new ArrayList<>();
		public int numRequests, numRecoms;
	}

	public FriendsGetRequestsPage() {
		super("execute");
		// Arguments shared by both getRequests calls, built once so that both ask for the same
		// count and fields.
		String req = "\"extended\": 1, \"need_mutual\": 1, \"count\": 3, \"fields\": \"" + FriendsGetRequests.FIELDS + "\"";
		param("code", "return {\"requests\": API.friends.getRequests({" + req + "}), "
				+ "\"recommends\": API.friends.getRequests({\"suggested\": 1, " + req + "}), "
				+ "\"suggested\": API.friends.getSuggestions({\"count\": 20, \"fields\": \"" + FriendsGetRequests.FIELDS + ",friend_status\"})};");
	}

	@Override
	public Result parse(JSONObject o) {
		try {
			JSONObject r = o.getJSONObject("response");
			Result res = new Result();
			// A missing requests, recommends or suggested part makes getJSONObject throw, and the
			// whole page becomes null.
			res.reqs = FriendsGetRequests.parseRequests(r.getJSONObject("requests"));
			res.numRequests = r.getJSONObject("requests").optInt("count");
			res.recommends = FriendsGetRequests.parseRequests(r.getJSONObject("recommends"));
			res.numRecoms = r.getJSONObject("recommends").optInt("count");
			// An absent items array leaves suggested empty.
			JSONArray items = r.getJSONObject("suggested").optJSONArray("items");
			for (int i = 0; items != null && i < items.length(); i++)
				res.suggested.add(UsersSearch.follower(items.getJSONObject(i)));
			return res;
		} catch (Exception x) {
			Log.w("vk", x);
			return null;
		}
	}
}
