/*
 * Fetches gifts.getCatalog for the "user" argument, sending user_id 0 when there is none, and
 * keeps only categories that have items. categories is the real data: onDataLoaded gets an empty
 * list only to end loading and redraw. GiftsAdapter and the image loader adapter read categories
 * with the same layout, with every header visible.
 */
package com.renlaria.android.fragments;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.renlaria.android.MultiSectionImageLoaderAdapter;
import com.renlaria.android.R;
import com.renlaria.android.UserProfile;
import com.renlaria.android.api.SimpleCallback;
import com.renlaria.android.api.VKAPIRequest;
import com.renlaria.android.api.models.CatalogedGift;
import com.renlaria.android.api.models.GiftCategory;
import com.renlaria.android.ui.MultiSectionAdapter;
import com.renlaria.android.ui.imageloader.ListImageLoaderAdapter;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

/** The gifts catalog (gifts.getCatalog) for the "user" argument, by category. */
public class GiftsCatalogFragment extends BaseListFragment<Object> {

	private ArrayList<GiftCategory> categories = new ArrayList<GiftCategory>();
	private GiftsAdapter adapter;

	@Override
	public void onAttach(android.app.Activity act) {
		super.onAttach(act);
		UserProfile user = getArguments().getParcelable("user");
		setTitle(user != null ? getString(R.string.gifts_for, user.fullName) : getString(R.string.gifts));
	}

	@Override
	protected void doLoadData() {
		// The same "user" argument as in onAttach; a missing user gives user_id 0.
		UserProfile user = getArguments().getParcelable("user");
		currentRequest = new VKAPIRequest<ArrayList<GiftCategory>>("gifts.getCatalog") {
			@Override
			public ArrayList<GiftCategory> parse(JSONObject o) {
				JSONArray items = o.optJSONArray("response");
				// A response without an array gives null instead of a list.
				if (items == null)
					return null;
				ArrayList<GiftCategory> r = new ArrayList<GiftCategory>();
				for (int i = 0; i < items.length(); i++)
					r.add(new GiftCategory(items.optJSONObject(i)));
				return r;
			}
		}.param("user_id", user != null ? user.uid : 0).setCallback(new SimpleCallback<ArrayList<GiftCategory>>(this) {
			@Override
			public void success(ArrayList<GiftCategory> result) {
				// Cleared on each success, so a refresh replaces the catalog instead of appending.
				// Categories with no items are dropped, so no header appears without rows.
				categories.clear();
				for (GiftCategory c : result)
					if (c.items != null && c.items.size() > 0)
						categories.add(c);
				// The empty list only triggers the shared finish steps; the adapter reads
				// categories.
				onDataLoaded(new ArrayList<Object>());
			}

			@Override
			public void fail(com.renlaria.android.api.APIRequest.ErrorResponse error) {
				onError(error);
			}
		}).exec(getActivity());
	}

	@Override
	protected ListAdapter getAdapter() {
		if (adapter == null)
			adapter = new GiftsAdapter();
		return adapter;
	}

	@Override
	protected ListImageLoaderAdapter getImageLoaderAdapter() {
		return new MultiSectionImageLoaderAdapter() {
			@Override
			public int getSectionCount() {
				return categories.size();
			}

			@Override
			public int getItemCount(int section) {
				return categories.get(section).items.size();
			}

			@Override
			public boolean isSectionHeaderVisible(int section) {
				// This must match GiftsAdapter.isSectionHeaderVisible so that both adapters count
				// rows the same way.
				return true;
			}

			@Override
			public int getImageCountForItem(int section, int item) {
				return 1;
			}

			@Override
			public String getImageURL(int section, int item, int image) {
				return categories.get(section).items.get(item).gift.thumb;
			}

			@Override
			public void imageLoaded(int item, int image, Bitmap bitmap) {
				if (list == null)
					return;
				// item is treated as an adapter position; adding the header count gives the list
				// position. Rows off screen keep the placeholder until getView runs again.
				int pos = item + list.getHeaderViewsCount();
				if (pos < list.getFirstVisiblePosition() || pos > list.getLastVisiblePosition())
					return;
				View v = list.getChildAt(pos - list.getFirstVisiblePosition());
				if (v != null && v.findViewById(R.id.flist_item_photo) != null)
					((ImageView) v.findViewById(R.id.flist_item_photo)).setImageBitmap(bitmap);
			}
		};
	}

	private class GiftsAdapter extends MultiSectionAdapter {
		@Override
		public int getSectionCount() {
			return categories.size();
		}

		@Override
		public int getItemCount(int section) {
			return categories.get(section).items.size();
		}

		@Override
		public View getView(int section, int item, View convertView) {
			// Reuses the friend row layout: the price goes in the main text, the subtext and
			// online marker are hidden, and the gift thumbnail fills the photo slot.
			View view = convertView != null ? convertView : View.inflate(getActivity(), R.layout.friend_list_item_subtitle, null);
			CatalogedGift g = categories.get(section).items.get(item);
			((TextView) view.findViewById(R.id.flist_item_text)).setText(g.priceStr);
			view.findViewById(R.id.flist_item_subtext).setVisibility(View.GONE);
			view.findViewById(R.id.flist_item_online).setVisibility(View.GONE);
			// A thumbnail that has already loaded is shown at once; otherwise the gift placeholder
			// is shown until imageLoaded sets it.
			if (imgLoader.isAlreadyLoaded(g.gift.thumb))
				((ImageView) view.findViewById(R.id.flist_item_photo)).setImageBitmap(imgLoader.get(g.gift.thumb));
			else
				((ImageView) view.findViewById(R.id.flist_item_photo)).setImageResource(R.drawable.gift_placeholder);
			return view;
		}

		@Override
		public String getSectionTitle(int section) {
			return categories.get(section).title;
		}

		@Override
		public boolean isSectionHeaderVisible(int section) {
			return true;
		}

		@Override
		public long getItemId(int section, int item) {
			return categories.get(section).items.get(item).gift.id;
		}
	}
}
