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
import com.renlaria.android.api.SimpleCallback;
import com.renlaria.android.api.VKAPIRequest;
import com.renlaria.android.data.VKList;
import com.renlaria.android.ui.imageloader.ListImageLoaderAdapter;

import org.json.JSONObject;

/** Posts with comments that concern the user (newsfeed.getComments); a tap opens the post. */
public class CommentsPostListFragment extends PreloadingListFragment<NewsEntry> {

	private PostsAdapter adapter;
	private String nextFrom;

	public CommentsPostListFragment() {
		super(20);
	}

	@Override
	protected String getEmptyText() {
		return getString(R.string.no_comments);
	}

	@Override
	protected void doLoadData(int offset, int count) {
		if (offset == 0)
			nextFrom = null;
		currentRequest = new VKAPIRequest<VKList<NewsEntry>>("newsfeed.getComments") {
			@Override
			public VKList<NewsEntry> parse(JSONObject o) {
				JSONObject r = o.optJSONObject("response");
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

	@Override
	protected ListAdapter getAdapter() {
		if (adapter == null)
			adapter = new PostsAdapter();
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

	private class PostsAdapter extends BaseAdapter {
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
