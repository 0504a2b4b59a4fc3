/*
 * Adds or removes a like on a post, photo or video and returns the like count from the response.
 */
package com.renlaria.android.api.wall;

import com.renlaria.android.api.VKAPIRequest;

import org.json.JSONObject;

public class WallLike extends VKAPIRequest<WallLike.Result> {

	public static class Result {
		public int likes;
	}

	private static final String[] TYPES = {"post", "photo", "video"};

	public WallLike(boolean like, int oid, int itemID, boolean repost, int type, int refPostID, String accessKey) {
		super(like ? "likes.add" : "likes.delete");
		// type indexes TYPES, with 0 post, 1 photo and 2 video; any other value throws
		// ArrayIndexOutOfBoundsException here.
		param("type", TYPES[type]).param("owner_id", oid).param("item_id", itemID).param("access_key", accessKey);
	}

	@Override
	public Result parse(JSONObject o) {
		JSONObject r = o.optJSONObject("response");
		if (r == null)
			return null;
		Result res = new Result();
		// likes is 0 when absent, and no response object gives null.
		res.likes = r.optInt("likes");
		return res;
	}
}
