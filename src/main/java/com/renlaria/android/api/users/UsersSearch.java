package com.renlaria.android.api.users;

import android.os.Bundle;

import com.renlaria.android.UserProfile;
import com.renlaria.android.api.ListAPIRequest;

public class UsersSearch extends ListAPIRequest<UserProfile> {

	public UsersSearch(String q, Bundle xparams, int offset, int count) {
		super("users.search", UserProfile.class);
		param("q", q).param("offset", offset).param("count", count);
		for (String key : xparams.keySet())
			param(key, xparams.getInt(key));
		param("fields", "online,verified,photo_50,photo_100,photo_200,university_name,is_friend");
	}
}
