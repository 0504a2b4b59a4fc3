/*
 * Requests a page of saved users with online, verified and three photo fields, parsed as
 * UserProfile items.
 */
package com.renlaria.android.api.fave;

import com.renlaria.android.UserProfile;
import com.renlaria.android.api.ListAPIRequest;

public class FaveGetUsers extends ListAPIRequest<UserProfile> {

	public FaveGetUsers(int offset, int count) {
		super("fave.getUsers", UserProfile.class);
		param("offset", offset).param("count", count);
		param("fields", "online,verified,photo_50,photo_100,photo_200");
	}
}
