/*
 * Shows a single post, photo or video entry as a list header, with its comments as rows below it;
 * the static helpers bind an entry to a post_item view and load its images. Image slot 0 is always
 * the author photo, and slots 1 and up are the entry's image attachments in order. getImageURLs
 * and setImage rely on that shared numbering, and EntryImagesAdapter uses it for the comment rows.
 */
package com.renlaria.android.fragments;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.renlaria.android.Attachment;
import com.renlaria.android.Global;
import com.renlaria.android.ImageAttachment;
import com.renlaria.android.ImageCache;
import com.renlaria.android.NewsEntry;
import com.renlaria.android.R;
import com.renlaria.android.TimeUtils;
import com.renlaria.android.VideoAttachment;
import com.renlaria.android.api.SimpleListCallback;
import com.renlaria.android.api.photos.PhotosGetComments;
import com.renlaria.android.api.video.VideoGetComments;
import com.renlaria.android.api.wall.WallGetComments;
import com.renlaria.android.ui.FlowLayout;
import com.renlaria.android.ui.imageloader.ListImageLoaderAdapter;

import java.util.ArrayList;

/** A post (args "entry"; type 1 is a photo) with its comments under it. */
public class PostViewFragment extends PreloadingListFragment<NewsEntry> {

	private NewsEntry entry;
	private View header;
	private CommentsAdapter adapter;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Read in onAttach, because the title and every load need the entry.
		entry = getArguments().getParcelable("entry");
		setTitle(entry.type == 1 ? R.string.photo : R.string.post);
	}

	@Override
	protected void doLoadData(int offset, int count) {
		// Type 1 loads photo comments, type 2 video comments, and any other type loads wall
		// comments.
		if (entry.type == 1)
			currentRequest = new PhotosGetComments(entry.ownerID, entry.postID, offset, count).setCallback(new SimpleListCallback<NewsEntry>(this)).exec(getActivity());
		else if (entry.type == 2)
			currentRequest = new VideoGetComments(entry.ownerID, entry.postID, offset, count).setCallback(new SimpleListCallback<NewsEntry>(this)).exec(getActivity());
		else
			currentRequest = new WallGetComments(entry.ownerID, entry.postID, offset, count).setCallback(new SimpleListCallback<NewsEntry>(this)).exec(getActivity());
	}

	@Override
	protected View createContentView() {
		// The list is created by the base class, so the header goes in after super returns. It is
		// added before setAdapter and cannot be selected.
		View view = super.createContentView();
		header = bindEntry(getActivity(), null, entry, true);
		list.addHeaderView(header, null, false);
		list.setAdapter(getAdapter());
		// The header's images are fetched here, because the list's image loader only serves the
		// comment rows.
		loadImages(header, entry);
		return view;
	}

	@Override
	protected String getEmptyText() {
		return getActivity().getString(R.string.no_comments);
	}

	@Override
	protected ListAdapter getAdapter() {
		if (adapter == null)
			adapter = new CommentsAdapter();
		return adapter;
	}

	@Override
	protected ListImageLoaderAdapter getImageLoaderAdapter() {
		// The adapter is handed the live data list, so it sees every page as it arrives.
		return new EntryImagesAdapter(data) {
			@Override
			protected ListView getList() {
				return list;
			}
		};
	}

	public static View bindEntry(Context context, View reuse, NewsEntry e, boolean full) {
		// Reuses a given row or inflates a new one. Every field is set on each call, so no values
		// are left over from a recycled row.
		View v = reuse != null ? reuse : View.inflate(context, R.layout.post_item, null);
		((TextView) v.findViewById(R.id.post_name)).setText(e.userName);
		((TextView) v.findViewById(R.id.post_date)).setText(TimeUtils.langDate(e.time));
		TextView text = (TextView) v.findViewById(R.id.post_text);
		text.setText(e.text);
		text.setVisibility(e.text != null && e.text.length() > 0 ? View.VISIBLE : View.GONE);
		((ImageView) v.findViewById(R.id.post_photo)).setImageResource(e.ownerID < 0 ? R.drawable.group_placeholder : R.drawable.user_placeholder);
		FlowLayout atts = (FlowLayout) v.findViewById(R.id.post_attachments);
		// Attachment views are built again on each bind, in the same order as e.attachments, which
		// setImage depends on.
		atts.removeAllViews();
		for (Attachment a : e.attachments) {
			if (a instanceof VideoAttachment) {
				// Videos fill the screen width less 24 scaled units of margin; their height is
				// that width divided by the video's ratio.
				int w = context.getResources().getDisplayMetrics().widthPixels - Global.scale(24);
				((VideoAttachment) a).setViewSize(w, w / ((VideoAttachment) a).getRatio(), true, false);
			}
			// full gives the header's full-size views; comment rows get the list views.
			View av = full ? a.getFullView(context) : a.getViewForList(context, null);
			// The attachment may hand back a view that is still in another row; a view can have
			// only one parent, so it is detached first.
			if (av.getParent() != null)
				((ViewGroup) av.getParent()).removeView(av);
			atts.addView(av, a.getViewLayoutParams());
		}
		atts.setVisibility(e.attachments.isEmpty() ? View.GONE : View.VISIBLE);
		((TextView) v.findViewById(R.id.post_counters)).setText(context.getString(R.string.post_counters, e.numLikes, e.numComments));
		return v;
	}

	public static ArrayList<String> getImageURLs(NewsEntry e) {
		ArrayList<String> urls = new ArrayList<>();
		// Slot 0 is the author photo, even when its URL is null; image attachments follow in
		// order.
		urls.add(e.userPhotoURL);
		for (Attachment a : e.attachments) {
			if (a instanceof ImageAttachment)
				urls.add(((ImageAttachment) a).getImageURL());
		}
		return urls;
	}

	public static void setImage(View v, NewsEntry e, int image, Bitmap bitmap) {
		// Slot 0 is the author photo; any other slot is the nth image attachment.
		if (image == 0) {
			((ImageView) v.findViewById(R.id.post_photo)).setImageBitmap(bitmap);
			return;
		}
		ViewGroup atts = (ViewGroup) v.findViewById(R.id.post_attachments);
		int n = 0;
		// Attachment i is matched with child i of the container. With attachments video, photo,
		// photo and image 2, the second ImageAttachment at i = 2 is the one set.
		for (int i = 0; i < e.attachments.size() && i < atts.getChildCount(); i++) {
			Attachment a = e.attachments.get(i);
			if (a instanceof ImageAttachment && ++n == image)
				((ImageAttachment) a).setImage(atts.getChildAt(i), bitmap, true);
		}
	}

	private static void loadImages(final View v, final NewsEntry e) {
		final ArrayList<String> urls = getImageURLs(e);
		// Cache lookups run on a separate thread. Each bitmap found is set through v.post on the
		// UI thread, and a miss is skipped.
		new Thread(new Runnable() {
			public void run() {
				for (int i = 0; i < urls.size(); i++) {
					final Bitmap bmp = ImageCache.get(urls.get(i));
					// The index is copied into a final variable so the posted runnable sees this
					// pass's slot.
					final int image = i;
					if (bmp != null) {
						v.post(new Runnable() {
							public void run() {
								setImage(v, e, image, bmp);
							}
						});
					}
				}
			}
		}).start();
	}

	/** Loads the author photos and attached images of a list of entries into its rows. */
	public static abstract class EntryImagesAdapter implements ListImageLoaderAdapter {
		private final ArrayList<NewsEntry> entries;

		public EntryImagesAdapter(ArrayList<NewsEntry> entries) {
			this.entries = entries;
		}

		protected abstract ListView getList();

		@Override
		public int getCount() {
			return entries.size();
		}

		@Override
		public int getImageCountForItem(int item) {
			// The URL list is rebuilt on every call and never cached, so it follows any change to
			// the entry.
			return getImageURLs(entries.get(item)).size();
		}

		@Override
		public String getImageURL(int item, int image) {
			return getImageURLs(entries.get(item)).get(image);
		}

		@Override
		public void imageLoaded(int item, int image, Bitmap bitmap) {
			ListView list = getList();
			// The list may be gone, or may have shrunk since the load began; either way the result
			// is dropped.
			if (list == null || item >= entries.size())
				return;
			int pos = item + list.getHeaderViewsCount();
			if (pos < list.getFirstVisiblePosition() || pos > list.getLastVisiblePosition())
				return;
			View view = list.getChildAt(pos - list.getFirstVisiblePosition());
			// Only rows with an author photo view are entry rows, so footer and other rows are
			// skipped.
			if (view != null && view.findViewById(R.id.post_photo) != null)
				setImage(view, entries.get(item), image, bitmap);
		}
	}

	private class CommentsAdapter extends BaseAdapter {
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
			// A comment's postID serves as the row id.
			return data.get(position).postID;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			return bindEntry(getActivity(), convertView, data.get(position), false);
		}
	}
}
