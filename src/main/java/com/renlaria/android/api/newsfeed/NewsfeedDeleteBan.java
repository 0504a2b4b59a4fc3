package com.renlaria.android.api.newsfeed;

import com.renlaria.android.api.ResultlessAPIRequest;

/** Shows a user's (id > 0) or a group's (id < 0) posts in the news feed again. */
public class NewsfeedDeleteBan extends ResultlessAPIRequest {

	public NewsfeedDeleteBan(int id) {
		super("newsfeed.deleteBan");
		if (id > 0)
			param("user_ids", id);
		else
			param("group_ids", -id);
	}
}
