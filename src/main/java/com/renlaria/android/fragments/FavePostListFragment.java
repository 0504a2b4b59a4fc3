/*
 * Loads bookmarked posts through FaveGetPosts, by offset and count, into the inherited data list.
 * PostsAdapter reads that list directly and binds each row with PostViewFragment.bindEntry, and
 * PostViewFragment.EntryImagesAdapter loads images over the same list.
 */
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
import com.renlaria.android.api.SimpleListCallback;
import com.renlaria.android.api.fave.FaveGetPosts;
import com.renlaria.android.ui.imageloader.ListImageLoaderAdapter;

/** The posts the user bookmarked; a tap opens the post. */
public class FavePostListFragment extends PreloadingListFragment<NewsEntry> {

	private PostsAdapter adapter;

	@Override
	protected void doLoadData(int offset, int count) {
		currentRequest = new FaveGetPosts(offset, count).setCallback(new SimpleListCallback<NewsEntry>(this)).exec(getActivity());
	}

	@Override
	protected ListAdapter getAdapter() {
		// Created once and then reused, so every createContentView call gets the same adapter.
		if (adapter == null)
			adapter = new PostsAdapter();
		return adapter;
	}

	@Override
	protected ListImageLoaderAdapter getImageLoaderAdapter() {
		// Receives data itself, so it sees rows added later. getList returns the current list
		// field, which is null after onDestroyView.
		return new PostViewFragment.EntryImagesAdapter(data) {
			@Override
			protected ListView getList() {
				return list;
			}
		};
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Positions include header views, so the header count is subtracted. A tap that maps
		// outside data is ignored. Example: with one header, position 3 opens data.get(2).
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
			// postID serves as the row id.
			return data.get(position).postID;
		}

		@Override
		public View getView(int position, View view, ViewGroup parent) {
			return PostViewFragment.bindEntry(getActivity(), view, data.get(position), false);
		}
	}
}
