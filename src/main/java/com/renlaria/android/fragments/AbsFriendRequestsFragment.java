/*
 * Subclasses supply the data source; this class lays out each row, handles the add and decline
 * buttons and opens a profile when a row is tapped. Each button carries its row view as a tag, and
 * the row carries the user id, which onClick uses to find the request in data. An image-loader
 * adapter asks for the profile photo plus up to five mutual friends' photos per row and patches
 * visible rows as images arrive.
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
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.renlaria.android.Global;
import com.renlaria.android.Navigate;
import com.renlaria.android.R;
import com.renlaria.android.api.FriendRequest;
import com.renlaria.android.data.Friends;
import com.renlaria.android.ui.PhotoStripView;
import com.renlaria.android.ui.imageloader.ListImageLoaderAdapter;

/**
 * A paged list of friend requests (incoming, or recommendations): each row adds the person
 * (Friends.add) or declines (Friends.delete); states 0 pending, 1 busy, 2 accepted or sent, 3 declined.
 */
public abstract class AbsFriendRequestsFragment extends PreloadingListFragment<FriendRequest> implements View.OnClickListener {

	private RequestsAdapter adapter;

	public AbsFriendRequestsFragment() {
		super(20);
	}

	/**
	 * Subclasses may override the text shown after a request is accepted.
	 */
	protected CharSequence getRequestAcceptedText() {
		return getString(R.string.friend_req_accepted);
	}

	@Override
	protected ListAdapter getAdapter() {
		// Created once and reused, so the list keeps a single adapter instance.
		if (adapter == null)
			adapter = new RequestsAdapter();
		return adapter;
	}

	@Override
	protected ListImageLoaderAdapter getImageLoaderAdapter() {
		return new RequestPhotosAdapter();
	}

	@Override
	protected void setListViewAppearance(ListView l) {
		// contentView comes from the parent fragment; the row cards draw on this background with
		// no dividers.
		contentView.setBackgroundColor(getResources().getColor(R.color.cards_bg));
		l.setDivider(null);
		l.setDividerHeight(0);
		l.setHeaderDividersEnabled(false);
		l.setSelector(R.drawable.highlight_post);
		l.setDrawSelectorOnTop(true);
	}

	@Override
	public void onClick(View v) {
		// Both buttons carry their row under freqs_tag_parent, and the row carries the uid set in
		// getView, so the click leads back to the request.
		View row = (View) v.getTag(R.id.freqs_tag_parent);
		int uid = (Integer) row.getTag();
		FriendRequest req = null;
		// The scan keeps the last request with a matching uid.
		for (FriendRequest r : data)
			if (r.profile.uid == uid)
				req = r;
		// Only pending requests (state 0) respond, so repeated taps cannot send a second request.
		if (req == null || req.state != 0)
			return;
		ViewFlipper flipper = (ViewFlipper) row.findViewById(R.id.friend_req_flipper);
		TextView result = (TextView) flipper.findViewById(R.id.friend_req_result_text);
		// The tag "add" marks the accept button; any other tag counts as decline.
		if ("add".equals(v.getTag())) {
			// The state is set before the server call, so the row shows its result without
			// waiting; Friends.add and Friends.delete report nothing back here.
			req.state = 2;
			result.setText(getRequestAcceptedText());
			Friends.add(req.profile);
		} else {
			req.state = 3;
			result.setText(R.string.friend_req_declined);
			Friends.delete(uid);
		}
		// Child 2 of the flipper holds the result text, the same child getView uses for states 2
		// and 3.
		flipper.setDisplayedChild(2);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Header views shift positions, so the data index subtracts them; taps on headers or
		// footers fall outside data and are ignored.
		int i = position - list.getHeaderViewsCount();
		if (i < 0 || i >= data.size())
			return;
		Bundle args = new Bundle();
		args.putInt("id", data.get(i).profile.uid);
		Navigate.to("ProfileFragment", args, getActivity());
	}

	private class RequestsAdapter extends BaseAdapter {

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
			// Item ids are user ids.
			return data.get(position).profile.uid;
		}

		@Override
		public View getView(int position, View view, ViewGroup parent) {
			// Tags and listeners are set once at inflation and stay on recycled rows; only the
			// row's uid tag is refreshed for each position.
			if (view == null) {
				view = View.inflate(getActivity(), R.layout.friends_req_item, null);
				view.findViewById(R.id.friend_req_btn_add).setTag("add");
				view.findViewById(R.id.friend_req_btn_decline).setTag("decline");
				view.findViewById(R.id.friend_req_btn_add).setTag(R.id.freqs_tag_parent, view);
				view.findViewById(R.id.friend_req_btn_decline).setTag(R.id.freqs_tag_parent, view);
				view.findViewById(R.id.friend_req_btn_add).setOnClickListener(AbsFriendRequestsFragment.this);
				view.findViewById(R.id.friend_req_btn_decline).setOnClickListener(AbsFriendRequestsFragment.this);
			}
			FriendRequest req = data.get(position);
			view.setTag(req.profile.uid);
			((TextView) view.findViewById(R.id.friend_req_name)).setText(req.profile.fullName);
			TextView info = (TextView) view.findViewById(R.id.friend_req_info);
			info.setText(req.info);
			info.setVisibility(req.info != null ? View.VISIBLE : View.GONE);
			TextView message = (TextView) view.findViewById(R.id.friend_req_message);
			message.setText(req.message);
			// The message line shows only for a non-empty message.
			message.setVisibility(req.message != null && req.message.length() > 0 ? View.VISIBLE : View.GONE);
			PhotoStripView psv = (PhotoStripView) view.findViewById(R.id.friend_req_mutual_photos);
			if (req.numMutualFriends > 0) {
				view.findViewById(R.id.friend_req_nmutual).setVisibility(View.VISIBLE);
				psv.setVisibility(View.VISIBLE);
				((TextView) view.findViewById(R.id.friend_req_nmutual)).setText(getResources().getQuantityString(R.plurals.num_mutual_friends_req, req.numMutualFriends, req.numMutualFriends));
				// At most five mutual-friend photos are shown, matching getImageCountForItem.
				psv.setCount(Math.min(req.mutualFriends.length, 5));
				for (int i = 0; i < Math.min(req.mutualFriends.length, 5); i++) {
					// Photos not yet loaded show a placeholder; imageLoaded later replaces them in
					// place.
					if (imgLoader.isAlreadyLoaded(req.mutualFriends[i].photo))
						psv.setBitmap(i, imgLoader.get(req.mutualFriends[i].photo));
					else
						psv.setBitmap(i, Global.getResBitmap(getResources(), R.drawable.user_placeholder));
				}
			} else {
				view.findViewById(R.id.friend_req_nmutual).setVisibility(View.GONE);
				psv.setVisibility(View.GONE);
			}
			ViewFlipper flipper = (ViewFlipper) view.findViewById(R.id.friend_req_flipper);
			// Animations are cleared while the child is set, so a recycled row jumps straight to
			// its state, then restored for the taps handled in onClick.
			flipper.setInAnimation(null);
			flipper.setOutAnimation(null);
			// States 0 and 1 map to children 0 and 1, and states 2 and 3 both map to child 2,
			// whose text is set below.
			flipper.setDisplayedChild(req.state == 0 ? 0 : req.state == 1 ? 1 : 2);
			flipper.setInAnimation(getActivity(), R.anim.push_up_in);
			flipper.setOutAnimation(getActivity(), R.anim.push_up_out);
			TextView result = (TextView) flipper.findViewById(R.id.friend_req_result_text);
			if (req.state == 2)
				result.setText(getRequestAcceptedText());
			else if (req.state == 3)
				result.setText(R.string.friend_req_declined);
			ImageView photo = (ImageView) view.findViewById(R.id.friend_req_photo);
			if (imgLoader.isAlreadyLoaded(req.profile.photo))
				photo.setImageBitmap(imgLoader.get(req.profile.photo));
			else
				photo.setImageResource(R.drawable.user_placeholder);
			return view;
		}
	}

	private class RequestPhotosAdapter implements ListImageLoaderAdapter {

		@Override
		public int getCount() {
			return data.size();
		}

		@Override
		public int getImageCountForItem(int item) {
			FriendRequest r = data.get(item);
			// One image for the profile plus at most five mutual friends; e.g. 8 mutual friends
			// give 6 images, and a null array gives 1.
			return 1 + (r.mutualFriends != null ? Math.min(r.mutualFriends.length, 5) : 0);
		}

		@Override
		public String getImageURL(int item, int image) {
			FriendRequest r = data.get(item);
			// Image 0 is the profile photo, and image n is mutual friend n-1.
			return image == 0 ? r.profile.photo : r.mutualFriends[image - 1].photo;
		}

		@Override
		public void imageLoaded(int item, int image, Bitmap bitmap) {
			if (list == null)
				return;
			// The data index plus the headers gives the list position, and that minus the first
			// visible position gives the child index; e.g. item 3 with one header and first
			// visible 2 gives position 4 and child 2. Rows off screen are skipped and pick up the
			// loaded image in getView.
			int pos = item + list.getHeaderViewsCount();
			if (pos < list.getFirstVisiblePosition() || pos > list.getLastVisiblePosition())
				return;
			View view = list.getChildAt(pos - list.getFirstVisiblePosition());
			if (view == null)
				return;
			if (image == 0)
				((ImageView) view.findViewById(R.id.friend_req_photo)).setImageBitmap(bitmap);
			else
				((PhotoStripView) view.findViewById(R.id.friend_req_mutual_photos)).setBitmap(image - 1, bitmap);
		}
	}
}
