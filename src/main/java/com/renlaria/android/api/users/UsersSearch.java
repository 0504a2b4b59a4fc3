/*
 * Runs a people search with a query, paging and extra integer filters. Each hit is parsed through
 * follower, which maps friend_status onto the profile's online and isFriend fields.
 */
package com.renlaria.android.api.users;

import android.os.Bundle;

import com.renlaria.android.Log;
import com.renlaria.android.UserProfile;
import com.renlaria.android.api.ListAPIRequest;
import com.renlaria.android.data.Parser;
import com.renlaria.android.data.VKList;

import org.json.JSONObject;

/** People search; a result's online holds whether the user is followed (a friend request sent), as the search screen reads it. */
public class UsersSearch extends ListAPIRequest<UserProfile> {

	public UsersSearch(String q, Bundle xparams, int offset, int count) {
		super("users.search", UserProfile.class);
		param("q", q).param("offset", offset).param("count", count);
		// Each Bundle key becomes a request parameter read with getInt, which gives 0 for a value
		// stored as another type.
		for (String key : xparams.keySet())
			param(key, xparams.getInt(key));
		param("fields", "verified,photo_50,photo_100,photo_200,university_name,friend_status");
	}

	@Override
	public VKList<UserProfile> parse(JSONObject o) {
		try {
			return new VKList<>(o.getJSONObject("response"), new Parser<UserProfile>() {
				public UserProfile parse(JSONObject item) {
					return follower(item);
				}
			});
		} catch (Exception x) {
			Log.w("vk", x);
			return null;
		}
	}

	/**
	 * friend_status 1 sets online to 1 and any other value sets 0; isFriend is true only for 3.
	 */
	public static UserProfile follower(JSONObject item) {
		UserProfile p = new UserProfile(item);
		p.online = item.optInt("friend_status") == 1 ? 1 : 0;
		p.isFriend = item.optInt("friend_status") == 3;
		return p;
	}
}
