/*
 * Lists a user's photo albums, one row per album, with its title, photo count and thumbnail. The
 * list and image loader both read the shared data list that PreloadingListFragment fills page by
 * page. The "select_album" argument turns a tap from navigation into a picker result.
 */
package com.renlaria.android.fragments;

import android.app.Activity;
import android.content.Intent;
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
import com.renlaria.android.api.PhotoAlbum;
import com.renlaria.android.api.SimpleListCallback;
import com.renlaria.android.api.photos.PhotosGetAlbums;
import com.renlaria.android.ui.imageloader.ListImageLoaderAdapter;

/**
 * The photo albums of args "uid" (the current user by default). With "select_album" a tap returns
 * the album to the opener as the extra "album"; otherwise it opens the album.
 */
public class PhotoAlbumsFragment extends PreloadingListFragment<PhotoAlbum> {

	private int uid;
	private AlbumsAdapter adapter;

	@Override
	public void onAttach(Activity act) {
		super.onAttach(act);
		// Read in onAttach, before any load can run, because doLoadData needs the owner id.
		uid = getArguments().getInt("uid", Global.uid);
		// An explicit "title" argument wins; otherwise the generic photo albums title is used.
		setTitle(getArguments().getString("title") != null ? getArguments().getString("title") : act.getString(R.string.photo_albums));
	}

	@Override
	protected void doLoadData(int offset, int count) {
		currentRequest = new PhotosGetAlbums(uid, offset, count).setCallback(new SimpleListCallback<PhotoAlbum>(this)).exec(getActivity());
	}

	@Override
	protected ListAdapter getAdapter() {
		if (adapter == null)
			adapter = new AlbumsAdapter();
		return adapter;
	}

	@Override
	protected ListImageLoaderAdapter getImageLoaderAdapter() {
		// Each album has exactly one image, its thumbnail.
		return new ListImageLoaderAdapter() {
			public int getCount() {
				return data.size();
			}

			public int getImageCountForItem(int item) {
				return 1;
			}

			public String getImageURL(int item, int image) {
				return data.get(item).thumbURL;
			}

			public void imageLoaded(int item, int image, Bitmap bitmap) {
				// Item indexes count data only, so the header rows are added to reach a list
				// position. Only rows on screen are touched; for example, with no headers, first
				// visible 5 and item 7, it is child 2.
				int pos = item + list.getHeaderViewsCount();
				if (pos >= list.getFirstVisiblePosition() && pos <= list.getLastVisiblePosition())
					((ImageView) list.getChildAt(pos - list.getFirstVisiblePosition()).findViewById(R.id.flist_item_photo)).setImageBitmap(bitmap);
			}
		};
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// List positions include header rows. Taps on headers or on rows past the data, such as
		// the footer, fall outside 0..size-1 and are ignored.
		int i = position - list.getHeaderViewsCount();
		if (i < 0 || i >= data.size())
			return;
		if (getArguments().getBoolean("select_album")) {
			// In picker mode the chosen album is returned to the opener, and the activity closes.
			getActivity().setResult(Activity.RESULT_OK, new Intent().putExtra("album", data.get(i)));
			getActivity().finish();
			return;
		}
		Bundle args = new Bundle();
		args.putParcelable("album", data.get(i));
		// The owner id is passed along with the album, so the photo list asks for this owner's
		// album.
		args.putInt("uid", uid);
		Navigate.to("PhotoListFragment", args, getActivity());
	}

	private class AlbumsAdapter extends BaseAdapter {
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
			// Album ids serve as row ids.
			return data.get(position).id;
		}

		@Override
		public View getView(int position, View view, ViewGroup parent) {
			if (view == null)
				view = View.inflate(getActivity(), R.layout.user_list_item, null);
			PhotoAlbum a = data.get(position);
			((TextView) view.findViewById(R.id.flist_item_text)).setText(a.title);
			((TextView) view.findViewById(R.id.flist_item_subtext)).setText(getResources().getQuantityString(R.plurals.photos, a.numPhotos, a.numPhotos));
			// The row layout has an online indicator that albums do not use.
			view.findViewById(R.id.flist_item_online).setVisibility(View.GONE);
			ImageView photo = (ImageView) view.findViewById(R.id.flist_item_photo);
			// A thumbnail that is already loaded is set straight away; otherwise a placeholder is
			// shown until imageLoaded fills it in.
			if (imgLoader != null && imgLoader.isAlreadyLoaded(a.thumbURL))
				photo.setImageBitmap(imgLoader.get(a.thumbURL));
			else
				photo.setImageResource(R.drawable.photo_placeholder);
			return view;
		}
	}
}
