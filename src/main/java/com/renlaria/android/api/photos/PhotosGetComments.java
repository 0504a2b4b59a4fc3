/*
 * Loads a page of comments on one photo, with extended data and like counts, and parses them with
 * NewsEntry.parseList into the same entry type used for posts.
 */
package com.renlaria.android.api.photos;

import com.renlaria.android.NewsEntry;
import com.renlaria.android.api.VKAPIRequest;
import com.renlaria.android.data.VKList;

import org.json.JSONObject;

public class PhotosGetComments extends VKAPIRequest<VKList<NewsEntry>> {

	public PhotosGetComments(int oid, int pid, int offset, int count) {
		super("photos.getComments");
		param("owner_id", oid).param("photo_id", pid).param("offset", offset).param("count", count);
		param("extended", 1).param("need_likes", 1);
	}

	@Override
	public VKList<NewsEntry> parse(JSONObject o) {
		// The response object is handed over as optJSONObject returns it, which is null when
		// absent.
		return NewsEntry.parseList(o.optJSONObject("response"));
	}
}
