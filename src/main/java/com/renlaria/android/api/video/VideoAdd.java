/*
 * Adds one video, given by owner and video id, via video.add and returns the number in the
 * response, or 0 when absent.
 */
package com.renlaria.android.api.video;

import com.renlaria.android.api.VKAPIRequest;

import org.json.JSONObject;

public class VideoAdd extends VKAPIRequest<Integer> {

	public VideoAdd(int oid, int vid) {
		super("video.add");
		param("owner_id", oid).param("video_id", vid);
	}

	@Override
	public Integer parse(JSONObject o) {
		return o.optInt("response");
	}
}
