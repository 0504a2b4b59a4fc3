package com.renlaria.android.api.account;

import com.renlaria.android.api.VKAPIRequest;

import org.json.JSONObject;

/** The account's counters (messages, friends, groups, ...); a counter at zero is absent from the reply. */
public class AccountGetCounters extends VKAPIRequest<JSONObject> {

	public AccountGetCounters() {
		super("account.getCounters");
		param("filter", "friends,messages,photos,videos,groups,notifications,app_requests");
	}

	@Override
	public JSONObject parse(JSONObject r) {
		JSONObject counters = r.optJSONObject("response");
		return counters != null ? counters : new JSONObject();
	}
}
