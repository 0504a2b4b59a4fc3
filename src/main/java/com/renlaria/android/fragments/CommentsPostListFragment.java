/*
 * Pages through newsfeed.getComments with a cursor instead of an offset. The response's next_from
 * is kept and sent back as start_from for the next page.
 */
package com.renlaria.android.fragments;

import com.renlaria.android.NewsEntry;
import com.renlaria.android.R;
import com.renlaria.android.api.SimpleCallback;
import com.renlaria.android.api.VKAPIRequest;
import com.renlaria.android.data.VKList;

import org.json.JSONObject;

/** Posts with comments that concern the user (newsfeed.getComments), shown and opened as the bookmarked posts are. */
public class CommentsPostListFragment extends FavePostListFragment {

	private String nextFrom;

	@Override
	protected String getEmptyText() {
		return getString(R.string.no_comments);
	}

	@Override
	protected void doLoadData(int offset, int count) {
		// Offset 0 means a fresh load, so the cursor is reset and fetching starts from the top.
		if (offset == 0)
			nextFrom = null;
		currentRequest = new VKAPIRequest<VKList<NewsEntry>>("newsfeed.getComments") {
			@Override
			public VKList<NewsEntry> parse(JSONObject o) {
				JSONObject r = o.optJSONObject("response");
				// Set during parse, before success runs, so success sees the new cursor. A missing
				// next_from gives null, which means there are no more pages.
				nextFrom = r.optString("next_from", null);
				return NewsEntry.parseList(r);
			}
		}.param("start_from", nextFrom).param("count", count).param("last_comments", 1).setCallback(new SimpleCallback<VKList<NewsEntry>>(this) {
			@Override
			public void success(VKList<NewsEntry> result) {
				onDataLoaded(result, nextFrom != null);
			}
		}).exec(getActivity());
	}
}
