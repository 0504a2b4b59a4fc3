/*
 * Asks video.get for one video within owner uid's list and reports whether it is marked added.
 */
package com.renlaria.android.api.video;

import com.renlaria.android.api.VKAPIRequest;

import org.json.JSONArray;
import org.json.JSONObject;

public class VideoIsAdded extends VKAPIRequest<Boolean> {

	public VideoIsAdded(int uid, int oid, int vid) {
		super("video.get");
		param("owner_id", uid).param("videos", oid + "_" + vid);
	}

	@Override
	public Boolean parse(JSONObject o) {
		JSONObject r = o.optJSONObject("response");
		JSONArray items = r == null ? null : r.optJSONArray("items");
		// The result is true only when a first item exists with added equal to 1; a missing
		// response or an empty list gives false.
		return items != null && items.length() > 0 && items.optJSONObject(0).optInt("added") == 1;
	}
}
