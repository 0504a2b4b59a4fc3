/*
 * Fetches a page of saved posts with extended data and hands the reply to NewsEntry's list parser.
 */
package com.renlaria.android.api.fave;

import com.renlaria.android.NewsEntry;
import com.renlaria.android.api.VKAPIRequest;
import com.renlaria.android.data.VKList;

import org.json.JSONObject;

public class FaveGetPosts extends VKAPIRequest<VKList<NewsEntry>> {

	public FaveGetPosts(int offset, int count) {
		super("fave.getPosts");
		param("offset", offset).param("count", count).param("extended", 1);
	}

	@Override
	public VKList<NewsEntry> parse(JSONObject o) {
		// When the response object is missing, parseList receives null.
		return NewsEntry.parseList(o.optJSONObject("response"));
	}
}
