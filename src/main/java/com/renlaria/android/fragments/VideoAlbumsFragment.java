/*
 * Shows an owner's video albums and lets the user add one. doLoadData fetches the albums into the
 * private albums list, which the adapter, the image loader adapter and the click handler all read,
 * and then reports to onDataLoaded. Creating an album reloads the list. The owner comes from the
 * owner_id argument and falls back to the signed-in user's uid.
 */
package com.renlaria.android.fragments;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.renlaria.android.Global;
import com.renlaria.android.Navigate;
import com.renlaria.android.R;
import com.renlaria.android.api.SimpleCallback;
import com.renlaria.android.api.video.VideoAddAlbum;
import com.renlaria.android.api.video.VideoGetAlbums;
import com.renlaria.android.data.VKList;
import com.renlaria.android.dialogs.PromptDialog;
import com.renlaria.android.ui.imageloader.ListImageLoaderAdapter;

import java.util.ArrayList;

/** The video albums of an owner (args "owner_id", "select"); an album opens its videos. */
public class VideoAlbumsFragment extends BaseListFragment<VideoGetAlbums.Album> {

	/**
	 * Copy of the last loaded albums; it is replaced wholesale on each successful load.
	 */
	private final ArrayList<VideoGetAlbums.Album> albums = new ArrayList<>();
	private AlbumsAdapter adapter;

	private int getOwnerID() {
		return getArguments() != null && getArguments().containsKey("owner_id") ? getArguments().getInt("owner_id") : Global.uid;
	}

	@Override
	protected void doLoadData() {
		// Requests from offset 0 with 100 as the count and no paging. On success, albums is
		// replaced before onDataLoaded so that the adapter sees the new rows.
		currentRequest = new VideoGetAlbums(getOwnerID(), 0, 100).setCallback(new SimpleCallback<VKList<VideoGetAlbums.Album>>(this) {
			@Override
			public void success(VKList<VideoGetAlbums.Album> result) {
				albums.clear();
				albums.addAll(result);
				onDataLoaded(result);
			}

			@Override
			public void fail(com.renlaria.android.api.APIRequest.ErrorResponse error) {
				onError(error);
			}
		}).exec(getActivity());
	}

	/**
	 * Prompts for a title (requireText) and creates the album for the same owner under a progress
	 * indicator. On success it clears loaded and calls loadData to fetch the list again.
	 */
	public void showCreateAlbumDialog(String title) {
		new PromptDialog(getActivity()).setTitle(R.string.create_album).setHint(R.string.video_album_title).requireText().setInputListener(new PromptDialog.Listener() {
			@Override
			public void onFinish(CharSequence text) {
				new VideoAddAlbum(getOwnerID(), text.toString()).setCallback(new SimpleCallback<Integer>(getActivity()) {
					@Override
					public void success(Integer id) {
						loaded = false;
						loadData();
					}
				}).wrapProgress(getActivity()).exec(getActivity());
			}
		}).show();
	}

	@Override
	protected ListAdapter getAdapter() {
		if (adapter == null)
			adapter = new AlbumsAdapter();
		return adapter;
	}

	@Override
	protected ListImageLoaderAdapter getImageLoaderAdapter() {
		return new ListImageLoaderAdapter() {
			public int getCount() {
				return albums.size();
			}

			public int getImageCountForItem(int item) {
				return 1;
			}

			public String getImageURL(int item, int image) {
				return albums.get(item).thumb;
			}

			public void imageLoaded(int item, int image, Bitmap bitmap) {
				if (list == null)
					return;
				// Row index = item + headers - first visible position. The album_thumb check skips
				// a child that is not an album row, and getChildAt gives null for an index off
				// screen.
				View v = list.getChildAt(item + list.getHeaderViewsCount() - list.getFirstVisiblePosition());
				if (v != null && v.findViewById(R.id.album_thumb) != null)
					((ImageView) v.findViewById(R.id.album_thumb)).setImageBitmap(bitmap);
			}
		};
	}

	@Override
	protected String getEmptyText() {
		return getActivity().getString(R.string.video_no_albums);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Header rows are skipped. The album's owner, id and title go to OwnerVideoListFragment,
		// and select is forwarded only when it is set to true here.
		int i = position - list.getHeaderViewsCount();
		if (i < 0 || i >= albums.size())
			return;
		Bundle args = new Bundle();
		args.putInt("uid", getOwnerID());
		args.putInt("album_id", albums.get(i).id);
		args.putString("title", albums.get(i).title);
		if (getArguments() != null && getArguments().getBoolean("select"))
			args.putBoolean("select", true);
		Navigate.to("OwnerVideoListFragment", args, getActivity());
	}

	private class AlbumsAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return albums.size();
		}

		@Override
		public Object getItem(int position) {
			return albums.get(position);
		}

		@Override
		public long getItemId(int position) {
			return albums.get(position).id;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null)
				convertView = View.inflate(getActivity(), R.layout.video_album_item, null);
			VideoGetAlbums.Album a = albums.get(position);
			((TextView) convertView.findViewById(R.id.album_title)).setText(a.title);
			((TextView) convertView.findViewById(R.id.album_qty)).setText(getResources().getQuantityString(R.plurals.videos_count, a.count, a.count));
			// A null thumb URL skips the cache check. Until the image is cached, the view shows
			// the cards background colour, and imageLoaded replaces it later.
			ImageView thumb = (ImageView) convertView.findViewById(R.id.album_thumb);
			if (a.thumb != null && imgLoader.isAlreadyLoaded(a.thumb))
				thumb.setImageBitmap(imgLoader.get(a.thumb));
			else
				thumb.setImageResource(R.color.cards_bg);
			return convertView;
		}
	}
}
