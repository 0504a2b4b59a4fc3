/*
 * Registers a new video with a name, description, privacy flag and link. It returns the upload
 * URL, video id and access key from the response.
 */
package com.renlaria.android.api.video;

import com.renlaria.android.api.VKAPIRequest;

import org.json.JSONObject;

public class VideoSave extends VKAPIRequest<VideoSave.Result> {

	public static class Result {
		public String uploadUrl;
		public int id;
		public String accessKey;
	}

	public VideoSave(int owner, int album, String name, String desc, boolean isPrivate, String link) {
		super("video.save");
		// A negative owner becomes group_id, so -42 sends 42; an album of 0 or below sends no
		// album_id.
		if (owner < 0)
			param("group_id", -owner);
		if (album > 0)
			param("album_id", album);
		param("name", name).param("description", desc).param("is_private", isPrivate).param("link", link);
	}

	@Override
	public Result parse(JSONObject o) {
		JSONObject r = o.optJSONObject("response");
		if (r == null)
			return null;
		Result res = new Result();
		res.uploadUrl = r.optString("upload_url");
		res.id = r.optInt("video_id");
		// A missing access_key gives null, and no response object gives a null Result.
		res.accessKey = r.optString("access_key", null);
		return res;
	}
}
