/*
 * Fetches a page of incoming friend requests, or suggested ones when suggested is true, with the
 * senders' profiles and mutual friends. parseRequests is shared with FriendsGetRequestsPage, which
 * feeds it the same reply shape for each of its two request parts.
 */
package com.renlaria.android.api.friends;

import com.renlaria.android.Log;
import com.renlaria.android.UserProfile;
import com.renlaria.android.api.FriendRequest;
import com.renlaria.android.api.VKAPIRequest;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;

public class FriendsGetRequests extends VKAPIRequest<ArrayList<FriendRequest>> {

	/**
	 * Package-visible so that FriendsGetRequestsPage asks for the same profile fields.
	 */
	static final String FIELDS = "online,verified,photo_50,photo_100,photo_200,university_name";

	public FriendsGetRequests(int offset, int count, boolean suggested) {
		super("friends.getRequests");
		param("offset", offset).param("count", count).param("suggested", suggested);
		param("extended", 1).param("need_mutual", 1).param("fields", FIELDS);
	}

	@Override
	public ArrayList<FriendRequest> parse(JSONObject o) {
		try {
			return parseRequests(o.getJSONObject("response"));
		} catch (Exception x) {
			Log.w("vk", x);
			return null;
		}
	}

	/**
	 * First indexes the reply's profiles by uid, with a later duplicate replacing an earlier one,
	 * then builds one request per item by looking its sender up there. Items whose sender has no
	 * profile are dropped, so the result can be shorter than items. Only mutual ids found among
	 * the profiles are kept, while numMutualFriends keeps the server's count; e.g. count 5 with
	 * two known ids gives 5 and a two-element array.
	 */
	static ArrayList<FriendRequest> parseRequests(JSONObject r) throws Exception {
		HashMap<Integer, UserProfile> profiles = new HashMap<>();
		JSONArray pa = r.optJSONArray("profiles");
		for (int i = 0; pa != null && i < pa.length(); i++) {
			UserProfile p = new UserProfile(pa.getJSONObject(i));
			profiles.put(p.uid, p);
		}
		ArrayList<FriendRequest> reqs = new ArrayList<>();
		JSONArray items = r.optJSONArray("items");
		for (int i = 0; items != null && i < items.length(); i++) {
			JSONObject item = items.getJSONObject(i);
			FriendRequest req = new FriendRequest();
			// getInt throws when an item lacks user_id, and that fails the whole page.
			req.profile = profiles.get(item.getInt("user_id"));
			if (req.profile == null)
				continue;
			// The sender's university text doubles as the request's info line.
			req.info = req.profile.university;
			req.message = item.optString("message", null);
			JSONObject mutual = item.optJSONObject("mutual");
			ArrayList<UserProfile> mf = new ArrayList<>();
			if (mutual != null) {
				req.numMutualFriends = mutual.optInt("count");
				JSONArray ids = mutual.optJSONArray("users");
				for (int j = 0; ids != null && j < ids.length(); j++)
					if (profiles.containsKey(ids.getInt(j)))
						mf.add(profiles.get(ids.getInt(j)));
			}
			req.mutualFriends = mf.toArray(new UserProfile[0]);
			reqs.add(req);
		}
		return reqs;
	}
}
