/*
 * Creates a titled video album and returns the album_id from the response.
 */
package com.renlaria.android.api.video;

import com.renlaria.android.api.VKAPIRequest;

import org.json.JSONObject;

public class VideoAddAlbum extends VKAPIRequest<Integer> {

	public VideoAddAlbum(int owner, String title) {
		super("video.addAlbum");
		// A negative owner is sent as a positive group_id, so -42 gives 42; otherwise no owner is
		// sent.
		if (owner < 0)
			param("group_id", -owner);
		param("title", title);
	}

	@Override
	public Integer parse(JSONObject o) {
		return o.optJSONObject("response").optInt("album_id");
	}
}
