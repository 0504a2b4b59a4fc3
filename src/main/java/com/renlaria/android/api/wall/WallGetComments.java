/*
 * Loads a page of comments on one wall post, with extended data and like counts, parsed by
 * NewsEntry.parseList.
 */
package com.renlaria.android.api.wall;

import com.renlaria.android.NewsEntry;
import com.renlaria.android.api.VKAPIRequest;
import com.renlaria.android.data.VKList;

import org.json.JSONObject;

public class WallGetComments extends VKAPIRequest<VKList<NewsEntry>> {

	public WallGetComments(int oid, int postID, int offset, int count) {
		super("wall.getComments");
		param("owner_id", oid).param("post_id", postID).param("offset", offset).param("count", count);
		param("extended", 1).param("need_likes", 1);
	}

	@Override
	public VKList<NewsEntry> parse(JSONObject o) {
		// The response object is handed over as optJSONObject returns it, which is null when
		// absent.
		return NewsEntry.parseList(o.optJSONObject("response"));
	}
}
