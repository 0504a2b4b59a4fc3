/*
 * Loads a page of comments on one video, with extended data and like counts, parsed by
 * NewsEntry.parseList like post comments.
 */
package com.renlaria.android.api.video;

import com.renlaria.android.NewsEntry;
import com.renlaria.android.api.VKAPIRequest;
import com.renlaria.android.data.VKList;

import org.json.JSONObject;

public class VideoGetComments extends VKAPIRequest<VKList<NewsEntry>> {

	public VideoGetComments(int oid, int vid, int offset, int count) {
		super("video.getComments");
		param("owner_id", oid).param("video_id", vid).param("offset", offset).param("count", count);
		param("extended", 1).param("need_likes", 1);
	}

	@Override
	public VKList<NewsEntry> parse(JSONObject o) {
		// The response object is handed over as optJSONObject returns it, which is null when
		// absent.
		return NewsEntry.parseList(o.optJSONObject("response"));
	}
}
