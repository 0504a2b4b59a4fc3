/*
 * Requests one page of the news feed, limited to posts, and turns the response into the parsed
 * entries plus the cursor string for the following page.
 */
package com.renlaria.android.api.newsfeed;

import com.renlaria.android.NewsEntry;
import com.renlaria.android.api.VKAPIRequest;
import com.renlaria.android.data.VKList;

import org.json.JSONObject;

public class NewsfeedGet extends VKAPIRequest<NewsfeedGet.Result> {

	public static class Result {
		public VKList<NewsEntry> items;
		public String nextFrom;
	}

	public NewsfeedGet(String startFrom, int count) {
		super("newsfeed.get");
		param("filters", "post").param("start_from", startFrom).param("count", count);
	}

	@Override
	public Result parse(JSONObject o) {
		// A body without a response object yields null, and a missing next_from gives a null
		// nextFrom.
		JSONObject r = o.optJSONObject("response");
		if (r == null)
			return null;
		Result res = new Result();
		res.items = NewsEntry.parseList(r);
		res.nextFrom = r.optString("next_from", null);
		return res;
	}
}
