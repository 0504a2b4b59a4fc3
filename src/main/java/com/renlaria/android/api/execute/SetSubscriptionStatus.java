package com.renlaria.android.api.execute;

import com.renlaria.android.api.VKAPIRequest;

import org.json.JSONObject;

/** Follows a user (a friend request) or drops the follow; the result is the server's answer code. */
public class SetSubscriptionStatus extends VKAPIRequest<Integer> {

	public SetSubscriptionStatus(int uid, boolean subscribe) {
		super("execute");
		param("code", subscribe ? "return API.friends.add({\"user_id\": " + uid + ", \"follow\": 1});"
				: "return API.friends.delete({\"user_id\": " + uid + "});");
	}

	@Override
	public Integer parse(JSONObject o) {
		return o.optInt("response");
	}
}
