/*
 * Shows an album's photos as a grid built on a MergeAdapter: an optional header row, then rows of
 * photos with several cells each. The appended counter tracks how many photos of data the adapter
 * already covers; updateList rebuilds the adapter whenever data grows or shrinks. A broadcast
 * receiver, registered in onAttach and removed in onDetach, keeps data and total in step with
 * photos that are removed, added or edited elsewhere. Tapping a cell opens the viewer with the
 * whole loaded list.
 */
package com.renlaria.android.fragments;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.renlaria.android.Global;
import com.renlaria.android.Navigate;
import com.renlaria.android.Photo;
import com.renlaria.android.R;
import com.renlaria.android.VKApplication;
import com.renlaria.android.api.PhotoAlbum;
import com.renlaria.android.api.SimpleListCallback;
import com.renlaria.android.api.fave.FaveGetPhotos;
import com.renlaria.android.api.photos.PhotosGet;
import com.renlaria.android.api.photos.PhotosGetAll;
import com.renlaria.android.api.photos.PhotosGetUserPhotos;
import com.renlaria.android.data.VKList;
import com.renlaria.android.ui.MergeAdapter;
import com.renlaria.android.ui.imageloader.ListImageLoaderAdapter;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * The photos of an album (args "album"; "uid" the owner, the current user by default; "nohead"
 * leaves out the album's header) in a grid; a tap opens the viewer. Album 0 is all the owner's
 * photos, -9000 the photos the owner is tagged in, -9001 the bookmarked ones.
 */
public class PhotoListFragment extends PreloadingListFragment<Photo> {

	protected PhotoAlbum album;
	protected int uid;
	protected boolean showAlbumHeader;
	protected MergeAdapter adapter;
	/**
	 * total is the server's count, adjusted by local adds and removals; appended is how many
	 * photos the adapter covers; columns is the number of cells per row.
	 */
	private int total, appended, columns;

	private final BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// A missing aid reads as 0. The all-photos album (id 0) takes every broadcast; any
			// other album only takes those for its own id.
			int aid = intent.getIntExtra("aid", 0);
			if (album.id != 0 && aid != album.id)
				return;
			if ("com.renlaria.android.PHOTO_REMOVED".equals(intent.getAction())) {
				int pid = intent.getIntExtra("pid", 0);
				// The photo may sit in the shown page or in the kept one; total drops only when it
				// was found in one of them.
				if (remove(data, pid) || remove(preloadedData, pid))
					total--;
			} else if ("com.renlaria.android.PHOTO_ADDED".equals(intent.getAction())) {
				Photo p = intent.getParcelableExtra("photo");
				// All photos run newest first: a photo (a moved one too) goes back where its date puts it.
				int i = 0;
				// Only the all-photos album is ordered by date. For example, dates 9, 7, 4 with a
				// new photo dated 5 give i = 2. Every other album puts the new photo first.
				while (album.id == 0 && i < data.size() && data.get(i).date > p.date)
					i++;
				data.add(i, p);
				total++;
				// Forces updateList to rebuild from 0, because the insertion point may be anywhere
				// in the list.
				appended = Integer.MAX_VALUE;
			} else {
				Photo p = intent.getParcelableExtra("photo");
				for (int i = 0; i < data.size(); i++) {
					// Any other action is taken as an update: each loaded photo with the same id
					// and owner is replaced with the new copy.
					if (data.get(i).id == p.id && data.get(i).ownerID == p.ownerID)
						data.set(i, p);
				}
			}
			updateList();
		}
	};

	public PhotoListFragment() {
		// Pages of 50, so the first load asks for 100.
		super(50);
	}

	/**
	 * Removes only the first photo with this id, and reports whether any was found.
	 */
	private static boolean remove(List<Photo> list, int pid) {
		for (Iterator<Photo> it = list.iterator(); it.hasNext(); ) {
			if (it.next().id == pid) {
				it.remove();
				return true;
			}
		}
		return false;
	}

	@Override
	public void onAttach(Activity act) {
		super.onAttach(act);
		album = getArguments().getParcelable("album");
		// Without an album argument, an empty album with id 0 is used, which loads all of the
		// owner's photos.
		if (album == null)
			album = new PhotoAlbum();
		// An explicit "uid" wins; otherwise the album's owner is used, or the current user when
		// the album has none.
		uid = getArguments().getInt("uid", album.ownerID != 0 ? album.ownerID : Global.uid);
		showAlbumHeader = !getArguments().getBoolean("nohead");
		if (album.title != null)
			setTitle(album.title);
		// Fits as many cells of about 100 scaled units as the screen allows, but never fewer than
		// 3. If Global.scale(100) is 270 on a 1080-pixel-wide screen, that gives 4.
		columns = Math.max(3, act.getResources().getDisplayMetrics().widthPixels / Global.scale(100));
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.renlaria.android.PHOTO_REMOVED");
		filter.addAction("com.renlaria.android.PHOTO_ADDED");
		filter.addAction(PhotoViewerFragment.ACTION_UPDATE_PHOTO);
		// Only senders holding the app's data permission are heard, and the receiver is not
		// exported.
		VKApplication.context.registerReceiver(receiver, filter, "com.renlaria.android.permission.ACCESS_DATA", null, Context.RECEIVER_NOT_EXPORTED);
	}

	@Override
	public void onDetach() {
		super.onDetach();
		try {
			// unregisterReceiver throws if the receiver is not registered; that case is ignored so
			// that detaching never fails.
			VKApplication.context.unregisterReceiver(receiver);
		} catch (Exception ignore) {
		}
	}

	@Override
	protected void doLoadData(int offset, int count) {
		SimpleListCallback<Photo> callback = new SimpleListCallback<Photo>(this) {
			@Override
			public void success(VKList<Photo> list) {
				// The server total is kept for the header and the viewer before the base class
				// takes the page in.
				if (list != null)
					total = list.total();
				super.success(list);
			}
		};
		// The negative album ids pick the bookmarked (-9001) and tagged (-9000) requests; 0 picks
		// all photos, and any other id loads that album.
		if (album.id == -9001)
			currentRequest = new FaveGetPhotos(offset, count).setCallback(callback).exec(getActivity());
		else if (album.id == -9000)
			currentRequest = new PhotosGetUserPhotos(uid, offset, count).setCallback(callback).exec(getActivity());
		else if (album.id == 0)
			currentRequest = new PhotosGetAll(uid, offset, count).setCallback(callback).exec(getActivity());
		else
			currentRequest = new PhotosGet(uid, album.id, offset, count).setCallback(callback).exec(getActivity());
	}

	@Override
	protected String getEmptyText() {
		return getActivity().getString(R.string.no_photos);
	}

	@Override
	public void onDataLoaded(List<Photo> d, boolean more) {
		// A refreshed list starts over, so the adapter is rebuilt from the first photo.
		if (refreshing)
			appended = Integer.MAX_VALUE;
		super.onDataLoaded(d, more);
	}

	@Override
	public void updateList() {
		// Data that shrank, or appended set to MAX_VALUE, starts over. For example, removing one
		// of 10 photos gives 9 < 10, so appended drops to 0 and all 9 are appended again.
		if (data.size() < appended) {
			onClearItems();
			appended = 0;
		}
		if (data.size() > appended) {
			List<Photo> items = new ArrayList<>(data.subList(appended, data.size()));
			// Moves appended to the size before the hook runs, so a re-entrant updateList finds
			// nothing new.
			appended = data.size();
			onAppendItems(items);
		}
		super.updateList();
	}

	public void onAppendItems(List<Photo> items) {
		// Rebuilt from scratch on each append, with a single PhotoAdapter that covers every loaded
		// photo.
		adapter.removeAllAdapters();
		if (showAlbumHeader)
			adapter.addAdapter(new HeaderAdapter());
		adapter.addAdapter(new PhotoAdapter(0, data.size()));
	}

	public void onClearItems() {
	}

	@Override
	protected ListAdapter getAdapter() {
		if (adapter == null) {
			adapter = new MergeAdapter();
			// Until data arrives, the adapter holds one empty PhotoAdapter, so the list has an
			// adapter with zero rows and no header.
			adapter.addAdapter(new PhotoAdapter(0, 0));
		}
		return adapter;
	}

	@Override
	protected ListImageLoaderAdapter getImageLoaderAdapter() {
		return new ListImageLoaderAdapter() {
			@Override
			public int getCount() {
				return adapter.getCount();
			}

			@Override
			public int getImageCountForItem(int item) {
				Object row = adapter.getItem(item);
				// Header rows return a title rather than cells, so they count as rows with no
				// images.
				return row instanceof Photo[] ? ((Photo[]) row).length : 0;
			}

			@Override
			public String getImageURL(int item, int image) {
				return thumbURL(((Photo[]) adapter.getItem(item))[image]);
			}

			@Override
			public void imageLoaded(int item, int image, Bitmap bitmap) {
				if (list == null)
					return;
				int pos = item + list.getHeaderViewsCount();
				if (pos < list.getFirstVisiblePosition() || pos > list.getLastVisiblePosition())
					return;
				View row = list.getChildAt(pos - list.getFirstVisiblePosition());
				// Only photo rows are LinearLayouts. The index check covers a row whose cells were
				// rebuilt with fewer images.
				if (row instanceof LinearLayout && image < ((LinearLayout) row).getChildCount())
					((ImageView) ((LinearLayout) row).getChildAt(image)).setImageBitmap(bitmap);
			}
		};
	}

	private static String thumbURL(Photo p) {
		// Takes the first size that exists, trying 'm', then 'x', then 'y'; with none of them the
		// URL is null.
		Photo.Image im = p.getImage('m', 'x', 'y');
		return im != null ? im.url : null;
	}

	protected void openPhoto(int index) {
		Bundle args = new Bundle();
		// The viewer gets a copy of the loaded photos, so later changes to data do not reach its
		// list.
		args.putParcelableArrayList("list", new ArrayList<>(data));
		args.putInt("position", index);
		args.putInt("aid", album.id);
		args.putInt("oid", uid);
		// Never less than the number of photos already held.
		args.putInt("total", Math.max(total, data.size()));
		args.putInt("from_album", album.id);
		args.putInt("from_album_oid", uid);
		Navigate.to("PhotoViewerFragment", args, getActivity(), true, -1, -1);
	}

	/** The album's title and photo count. */
	public class HeaderAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return 1;
		}

		@Override
		public Object getItem(int position) {
			return album.title;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public int getViewTypeCount() {
			// Declares the same three view types as PhotoAdapter; the header uses type 0 and photo
			// rows use type 2.
			return 3;
		}

		@Override
		public int getItemViewType(int position) {
			return 0;
		}

		@Override
		public boolean isEnabled(int position) {
			return false;
		}

		@Override
		public View getView(int position, View view, ViewGroup parent) {
			TextView t = view instanceof TextView ? (TextView) view : new TextView(getActivity());
			t.setPadding(Global.scale(12), Global.scale(10), Global.scale(12), Global.scale(10));
			t.setTypeface(Typeface.DEFAULT_BOLD);
			t.setTextColor(0xFF2B587A);
			// The count is never lower than the number of loaded photos, and it picks the plural
			// form too.
			String count = getResources().getQuantityString(R.plurals.photos, Math.max(total, data.size()), Math.max(total, data.size()));
			t.setText(album.title != null ? album.title + " · " + count : count);
			return t;
		}
	}

	/** Rows of the photos start..start+count-1, a few to a row. */
	public class PhotoAdapter extends BaseAdapter {
		private final int start, count;

		public PhotoAdapter(int start, int count) {
			this.start = start;
			this.count = count;
		}

		@Override
		public int getCount() {
			// Rounds up: with 7 photos and 3 columns, (7 + 2) / 3 = 3 rows.
			return (count + columns - 1) / columns;
		}

		@Override
		public Object getItem(int row) {
			// The last row may be short: for row 2 of 7 photos in 3 columns, min(3, 7 - 6) = 1
			// cell.
			Photo[] cells = new Photo[Math.min(columns, count - row * columns)];
			for (int i = 0; i < cells.length; i++)
				cells[i] = data.get(start + row * columns + i);
			return cells;
		}

		@Override
		public long getItemId(int row) {
			// The data index of the row's first photo serves as the row id.
			return start + row * columns;
		}

		@Override
		public int getViewTypeCount() {
			return 3;
		}

		@Override
		public int getItemViewType(int position) {
			return 2;
		}

		@Override
		public boolean isEnabled(int position) {
			// The rows themselves are not clickable; taps are handled by each cell's own listener.
			return false;
		}

		@Override
		public View getView(int row, View view, ViewGroup parent) {
			LinearLayout layout = view instanceof LinearLayout ? (LinearLayout) view : new LinearLayout(getActivity());
			// Before layout the parent may have width 0, so the screen width is used; each cell is
			// a square of width / columns.
			int width = parent.getWidth() > 0 ? parent.getWidth() : getResources().getDisplayMetrics().widthPixels;
			int size = width / columns;
			Photo[] cells = (Photo[]) getItem(row);
			// A recycled row is emptied and filled with new cells, because the number of cells can
			// differ from row to row.
			layout.removeAllViews();
			for (int i = 0; i < cells.length; i++) {
				// Held as final so that each cell's listener opens its own photo.
				final int index = start + row * columns + i;
				ImageView iv = new ImageView(getActivity());
				iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
				iv.setPadding(Global.scale(1), Global.scale(1), Global.scale(1), Global.scale(1));
				String url = thumbURL(cells[i]);
				if (imgLoader != null && imgLoader.isAlreadyLoaded(url))
					iv.setImageBitmap(imgLoader.get(url));
				else
					iv.setImageResource(R.drawable.photo_placeholder);
				iv.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						openPhoto(index);
					}
				});
				layout.addView(iv, new LinearLayout.LayoutParams(size, size));
			}
			return layout;
		}
	}
}
