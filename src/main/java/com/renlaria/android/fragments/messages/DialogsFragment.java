/*
 * Loads a page of conversations through MessagesGetDialogs, then makes a second request
 * (users.get) for the peers on that page. Once the profiles are attached, the page goes to
 * onDataLoaded. Rows show the profile's name, or the raw peer id when there is none, along with
 * the last message text and a photo that the image loader fills in.
 */
package com.renlaria.android.fragments.messages;

import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.renlaria.android.R;
import com.renlaria.android.UserProfile;
import com.renlaria.android.api.APIRequest;
import com.renlaria.android.api.ListAPIRequest;
import com.renlaria.android.api.SimpleCallback;
import com.renlaria.android.api.messages.MessagesGetDialogs;
import com.renlaria.android.data.VKList;
import com.renlaria.android.fragments.PreloadingListFragment;
import com.renlaria.android.ui.imageloader.ListImageLoaderAdapter;

import java.util.ArrayList;

/** The signed-in user's conversations, newest first: the peer's name and photo and the last message. */
public class DialogsFragment extends PreloadingListFragment<MessagesGetDialogs.Dialog> {

	private DialogsAdapter adapter;

	public DialogsFragment() {
		super(20);
	}

	@Override
	protected String getEmptyText() {
		return getActivity().getString(R.string.no_dialogs);
	}

	@Override
	protected void doLoadData(int offset, int count) {
		currentRequest = new MessagesGetDialogs(offset, count).setCallback(new SimpleCallback<VKList<MessagesGetDialogs.Dialog>>(this) {
			@Override
			public void success(VKList<MessagesGetDialogs.Dialog> dialogs) {
				loadProfiles(dialogs);
			}

			@Override
			public void fail(APIRequest.ErrorResponse error) {
				onError(error);
			}
		}).exec(getActivity());
	}

	private void loadProfiles(final VKList<MessagesGetDialogs.Dialog> dialogs) {
		// Collects each distinct peer once, so a peer that appears twice on the page is requested
		// once. An empty page goes straight to onDataLoaded without a second request.
		ArrayList<Integer> ids = new ArrayList<>();
		for (MessagesGetDialogs.Dialog d : dialogs)
			if (!ids.contains(d.peer))
				ids.add(d.peer);
		if (ids.isEmpty()) {
			onDataLoaded(dialogs);
			return;
		}
		// currentRequest is replaced by the profile request, so it now refers to the request still
		// running.
		currentRequest = new ListAPIRequest<UserProfile>("users.get", UserProfile.class)
				.param("user_ids", TextUtils.join(",", ids)).param("fields", "online,photo_50,photo_100,photo_200")
				.setCallback(new SimpleCallback<VKList<UserProfile>>(this) {
					@Override
					public void success(VKList<UserProfile> users) {
						// Matches every dialog against every returned user by uid; a dialog with
						// no matching user is left unchanged. A failure of this request reports an
						// error for the whole page.
						for (MessagesGetDialogs.Dialog d : dialogs)
							for (UserProfile u : users)
								if (u.uid == d.peer)
									d.profile = u;
						onDataLoaded(dialogs);
					}

					@Override
					public void fail(APIRequest.ErrorResponse error) {
						onError(error);
					}
				}).exec(getActivity());
	}

	@Override
	protected ListAdapter getAdapter() {
		if (adapter == null)
			adapter = new DialogsAdapter();
		return adapter;
	}

	@Override
	protected ListImageLoaderAdapter getImageLoaderAdapter() {
		return new ListImageLoaderAdapter() {
			@Override
			public int getCount() {
				return data.size();
			}

			@Override
			public int getImageCountForItem(int item) {
				// No image for a dialog without a profile, since getImageURL reads profile.photo.
				return data.get(item).profile != null ? 1 : 0;
			}

			@Override
			public String getImageURL(int item, int image) {
				return data.get(item).profile.photo;
			}

			@Override
			public void imageLoaded(int item, int image, Bitmap bitmap) {
				if (list == null)
					return;
				// Maps the data index to a visible row: with 2 headers, item 3 and first visible
				// position 4 give pos 5 and child 1. Rows off screen are skipped.
				int pos = item + list.getHeaderViewsCount();
				if (pos < list.getFirstVisiblePosition() || pos > list.getLastVisiblePosition())
					return;
				View view = list.getChildAt(pos - list.getFirstVisiblePosition());
				if (view != null)
					((ImageView) view.findViewById(R.id.flist_item_photo)).setImageBitmap(bitmap);
			}
		};
	}

	private class DialogsAdapter extends BaseAdapter {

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
			return data.get(position).mid;
		}

		@Override
		public View getView(int position, View view, ViewGroup parent) {
			if (view == null)
				view = View.inflate(getActivity(), R.layout.dialogs_item, null);
			MessagesGetDialogs.Dialog d = data.get(position);
			UserProfile p = d.profile;
			((TextView) view.findViewById(R.id.flist_item_text)).setText(p != null ? p.fullName : String.valueOf(d.peer));
			((TextView) view.findViewById(R.id.flist_item_subtext)).setText(d.text);
			ImageView photo = (ImageView) view.findViewById(R.id.flist_item_photo);
			// Shows the placeholder until the photo is cached, or when the dialog has no profile.
			if (p != null && imgLoader.isAlreadyLoaded(p.photo))
				photo.setImageBitmap(imgLoader.get(p.photo));
			else
				photo.setImageResource(R.drawable.user_placeholder);
			return view;
		}
	}
}
