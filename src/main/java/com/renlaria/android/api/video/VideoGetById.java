/*
 * Fetches one video through video.get by its full id. It returns the first parsed item, or null
 * when the list is empty or parsing fails.
 */
package com.renlaria.android.api.video;

import com.renlaria.android.Log;
import com.renlaria.android.api.VKAPIRequest;
import com.renlaria.android.api.VideoFile;
import com.renlaria.android.data.VKList;

import org.json.JSONObject;

public class VideoGetById extends VKAPIRequest<VideoFile> {

	public VideoGetById(int oid, int vid, String accessKey) {
		super("video.get");
		// A null or empty key is left out, so 5, 10 and null give "5_10".
		param("videos", oid + "_" + vid + (accessKey != null && accessKey.length() > 0 ? "_" + accessKey : "")).param("extended", 1);
	}

	@Override
	public VideoFile parse(JSONObject o) {
		try {
			VKList<VideoFile> list = VideoGet.parseList(o.getJSONObject("response"));
			return list.size() > 0 ? list.get(0) : null;
		} catch (Exception x) {
			Log.w("vk", x);
			return null;
		}
	}
}
