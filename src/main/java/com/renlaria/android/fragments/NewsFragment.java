package com.renlaria.android.fragments;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.renlaria.android.Navigate;
import com.renlaria.android.NewsEntry;
import com.renlaria.android.R;
import com.renlaria.android.api.APIRequest;
import com.renlaria.android.api.SimpleCallback;
import com.renlaria.android.api.newsfeed.NewsfeedGet;
import com.renlaria.android.cache.NewsfeedCache;
import com.renlaria.android.ui.imageloader.ListImageLoaderAdapter;

/** The user's news feed, a page at a time; a tap opens the post. */
public class NewsFragment extends PreloadingListFragment<NewsEntry> {

	private String nextFrom;
	private NewsAdapter adapter;

	@Override
	protected void doLoadData(int offset, final int count) {
		if (offset == 0)
			nextFrom = null;
		currentRequest = new NewsfeedGet(nextFrom, count).setCallback(new SimpleCallback<NewsfeedGet.Result>(this) {
			@Override
			public void success(NewsfeedGet.Result r) {
				if (refreshing)
					NewsfeedCache.clear();
				nextFrom = r.nextFrom;
				NewsfeedCache.add(r.items);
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

	@Override
	protected ListAdapter getAdapter() {
		if (adapter == null)
			adapter = new NewsAdapter();
		return adapter;
	}

	@Override
	protected ListImageLoaderAdapter getImageLoaderAdapter() {
		return new PostViewFragment.EntryImagesAdapter(data) {
			@Override
			protected ListView getList() {
				return list;
			}
		};
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		int i = position - list.getHeaderViewsCount();
		if (i < 0 || i >= data.size())
			return;
		Bundle args = new Bundle();
		args.putParcelable("entry", data.get(i));
		Navigate.to("PostViewFragment", args, getActivity());
	}

	private class NewsAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return data.size();
		}

		@Override
		public Object getItem(int position) {
			return data.get(position);
		}

		@Override
		public long getItemId(int position) {
			return data.get(position).postID;
		}

		@Override
		public View getView(int position, View view, ViewGroup parent) {
			return PostViewFragment.bindEntry(getActivity(), view, data.get(position), false);
		}
	}
}
