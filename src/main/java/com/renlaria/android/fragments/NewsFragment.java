/*
 * Loads the news feed by cursor rather than by offset. Each reply's nextFrom is the point from
 * which the following page is asked, and its items are added to NewsfeedCache before being handed
 * to the list.
 */
package com.renlaria.android.fragments;

import com.renlaria.android.R;
import com.renlaria.android.api.APIRequest;
import com.renlaria.android.api.SimpleCallback;
import com.renlaria.android.api.newsfeed.NewsfeedGet;
import com.renlaria.android.cache.NewsfeedCache;

/** The user's news feed, a page at a time, shown and opened as the bookmarked posts are. */
public class NewsFragment extends FavePostListFragment {

	private String nextFrom;

	@Override
	protected void doLoadData(int offset, final int count) {
		// An offset of 0 means a first or reloaded page, so the cursor is reset to start from the
		// top.
		if (offset == 0)
			nextFrom = null;
		currentRequest = new NewsfeedGet(nextFrom, count).setCallback(new SimpleCallback<NewsfeedGet.Result>(this) {
			@Override
			public void success(NewsfeedGet.Result r) {
				// A pull-to-refresh replaces the feed, so the cache is emptied before the new
				// first page goes in.
				if (refreshing)
					NewsfeedCache.clear();
				nextFrom = r.nextFrom;
				NewsfeedCache.add(r.items);
				// Whether more pages exist is judged from the cursor alone: a null nextFrom ends
				// paging.
				onDataLoaded(r.items, r.nextFrom != null);
			}

			@Override
			public void fail(APIRequest.ErrorResponse error) {
				onError(error);
			}
		}).exec(getActivity());
	}

	@Override
	protected String getEmptyText() {
		return getActivity().getString(R.string.no_news);
	}
}
