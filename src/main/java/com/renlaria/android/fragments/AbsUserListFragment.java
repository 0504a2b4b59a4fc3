/*
 * Shows a list of people held in the inherited data list. Each row shows the name, an optional
 * online marker, an optional university line and one photo. Two adapters read that same list:
 * UserListAdapter binds rows and uses a photo only if the image loader already has it.
 * UserPhotosAdapter gives the loader one photo URL per person and writes each finished bitmap into
 * the matching row if it is still on screen. A tap maps the list position to a data index and
 * opens ProfileFragment with that person's uid.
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

import com.renlaria.android.Navigate;
import com.renlaria.android.R;
import com.renlaria.android.UserProfile;
import com.renlaria.android.ui.imageloader.ListImageLoaderAdapter;

/**
 * A paged list of people with their avatars. A tap opens the person's profile unless the list is
 * made not actionable; hasExtended() adds each person's second line (university).
 */
public abstract class AbsUserListFragment extends PreloadingListFragment<UserProfile> {

	/**
	 * When false, onItemClick ignores every tap, so rows still show but open nothing.
	 */
	private boolean actionable = true;
	/**
	 * Created on the first getAdapter call and reused, so every caller gets the same instance
	 * bound to the same data.
	 */
	private UserListAdapter adapter;

	public AbsUserListFragment() {
		super(20);
	}

	/**
	 * Subclasses return true to show the university under the name in rows whose layout has
	 * flist_item_subtext.
	 */
	protected boolean hasExtended() {
		return false;
	}

	public void setActionable(boolean actionable) {
		this.actionable = actionable;
	}

	@Override
	protected ListAdapter getAdapter() {
		if (adapter == null)
			adapter = new UserListAdapter();
		return adapter;
	}

	@Override
	protected ListImageLoaderAdapter getImageLoaderAdapter() {
		return new UserPhotosAdapter();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Header views come before the data, so the header count is subtracted: with one header,
		// position 3 is data index 2. Taps on a header give a negative index and are dropped, and
		// so are positions past the data.
		int i = position - list.getHeaderViewsCount();
		if (!actionable || i < 0 || i >= data.size())
			return;
		Bundle args = new Bundle();
		args.putInt("id", data.get(i).uid);
		Navigate.to("ProfileFragment", args, getActivity());
	}

	/** Binds a person into a row; a row passed in may be any layout with flist_item_text and flist_item_photo. */
	public class UserListAdapter extends BaseAdapter {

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
			return data.get(position).uid;
		}

		@Override
		public View getView(int position, View view, ViewGroup group) {
			// Recycled rows are reused as they are, so every optional view below is set in both
			// states to clear what a previous person left.
			if (view == null)
				view = View.inflate(getActivity(), R.layout.user_list_item, null);
			UserProfile user = data.get(position);
			((TextView) view.findViewById(R.id.flist_item_text)).setText(user.fullName);
			TextView subtext = (TextView) view.findViewById(R.id.flist_item_subtext);
			if (subtext != null) {
				// The line is shown only for non-empty text, and the text is nulled when hidden so
				// a recycled row never keeps an old university.
				boolean show = hasExtended() && user.university != null && user.university.length() > 0;
				subtext.setVisibility(show ? View.VISIBLE : View.GONE);
				subtext.setText(show ? user.university : null);
			}
			View online = view.findViewById(R.id.flist_item_online);
			if (online != null)
				online.setVisibility(user.online > 0 ? View.VISIBLE : View.GONE);
			ImageView photo = (ImageView) view.findViewById(R.id.flist_item_photo);
			// With no loader, or a photo not yet loaded, a placeholder is shown; a negative uid
			// gets the group placeholder instead of the user one. imageLoaded fills the photo in
			// later.
			if (imgLoader != null && imgLoader.isAlreadyLoaded(user.photo))
				photo.setImageBitmap(imgLoader.get(user.photo));
			else
				photo.setImageResource(user.uid < 0 ? R.drawable.group_placeholder : R.drawable.user_placeholder);
			return view;
		}
	}

	private class UserPhotosAdapter implements ListImageLoaderAdapter {

		@Override
		public int getCount() {
			return data.size();
		}

		@Override
		public int getImageCountForItem(int item) {
			return 1;
		}

		@Override
		public String getImageURL(int item, int image) {
			return data.get(item).photo;
		}

		@Override
		public void imageLoaded(int item, int image, Bitmap bitmap) {
			if (list == null)
				return;
			// Turns the data index back into a list position by adding the headers, then skips
			// rows that are off screen.
			int pos = item + list.getHeaderViewsCount();
			if (pos < list.getFirstVisiblePosition() || pos > list.getLastVisiblePosition())
				return;
			// Child views are counted from the first visible row: position 7 with first visible 5
			// is child 2.
			View view = list.getChildAt(pos - list.getFirstVisiblePosition());
			if (view == null)
				return;
			View photo = view.findViewById(R.id.flist_item_photo);
			if (photo instanceof ImageView)
				((ImageView) photo).setImageBitmap(bitmap);
		}
	}
}
