/*
 * Fetches one photo through photos.getById and reduces it to like, comment and tag counts, the
 * viewer's like flag, and whether commenting is allowed.
 */
package com.renlaria.android.api.photos;

import com.renlaria.android.api.VKAPIRequest;

import org.json.JSONArray;
import org.json.JSONObject;

public class PhotosGetInfo extends VKAPIRequest<PhotosGetInfo.Result> {

	public static class Result {
		public int likes, comments, tags;
		public boolean liked, canComment;
	}

	public PhotosGetInfo(int oid, int pid, String accessKey) {
		super("photos.getById");
		// The id string is owner_photo plus _key when a key is given, so 5, 10 and null give
		// "5_10".
		param("photos", oid + "_" + pid + (accessKey != null ? "_" + accessKey : "")).param("extended", 1);
	}

	@Override
	public Result parse(JSONObject o) {
		// Only the first element of the response array is read, and no array or no element gives
		// null.
		JSONArray a = o.optJSONArray("response");
		JSONObject p = a != null ? a.optJSONObject(0) : null;
		if (p == null)
			return null;
		Result r = new Result();
		// A missing likes, comments or tags object leaves its count at 0, and a missing likes
		// object leaves liked false.
		r.likes = p.optJSONObject("likes") != null ? p.optJSONObject("likes").optInt("count") : 0;
		r.liked = p.optJSONObject("likes") != null && p.optJSONObject("likes").optInt("user_likes") == 1;
		r.comments = p.optJSONObject("comments") != null ? p.optJSONObject("comments").optInt("count") : 0;
		r.tags = p.optJSONObject("tags") != null ? p.optJSONObject("tags").optInt("count") : 0;
		r.canComment = p.optInt("can_comment") == 1;
		return r;
	}
}
