/*
 * Lists recommended groups page by page. doLoadData requests groups.getCatalog with the offset and
 * count the base class asks for and hands the results to SimpleListCallback. GroupsAdapter and the
 * image loader adapter both read the base class's data list. Rows show a name, a kind label and a
 * photo that is filled in when the image loader finishes.
 */
package com.renlaria.android.fragments;

import android.app.Activity;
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
import com.renlaria.android.api.Group;
import com.renlaria.android.api.ListAPIRequest;
import com.renlaria.android.api.SimpleListCallback;
import com.renlaria.android.ui.imageloader.ListImageLoaderAdapter;

/** Recommended groups (groups.getCatalog); a tap opens the group. */
public class SuggestionsRecommendationsFragment extends PreloadingListFragment<Group> {

	private GroupsAdapter adapter;

	public SuggestionsRecommendationsFragment() {
		super(50);
	}

	@Override
	public void onAttach(Activity act) {
		super.onAttach(act);
		setTitle(R.string.groups_recommended);
	}

	@Override
	protected void doLoadData(int offset, int count) {
		currentRequest = new ListAPIRequest<Group>("groups.getCatalog", Group.class).param("offset", offset).param("count", count)
				.setCallback(new SimpleListCallback<Group>(this)).exec(getActivity());
	}

	@Override
	protected ListAdapter getAdapter() {
		if (adapter == null)
			adapter = new GroupsAdapter();
		return adapter;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// List positions include header rows, so those are subtracted; taps on headers or past the
		// end of the data are ignored.
		int i = position - list.getHeaderViewsCount();
		if (i < 0 || i >= data.size())
			return;
		Bundle args = new Bundle();
		// The group id is passed negated, the sign this code uses for groups
		// (BoardTopicViewFragment also keys group names by -id).
		args.putInt("id", -data.get(i).id);
		Navigate.to("ProfileFragment", args, getActivity());
	}

	@Override
	protected ListImageLoaderAdapter getImageLoaderAdapter() {
		return new ListImageLoaderAdapter() {
			public int getCount() {
				return data.size();
			}

			public int getImageCountForItem(int item) {
				return 1;
			}

			public String getImageURL(int item, int image) {
				return data.get(item).photo;
			}

			public void imageLoaded(int item, int image, Bitmap bitmap) {
				if (list == null)
					return;
				// Maps the data index back to a list row and updates only rows on screen: with one
				// header, item 4 and first visible position 3 give pos 5 and child 2.
				int pos = item + list.getHeaderViewsCount();
				if (pos < list.getFirstVisiblePosition() || pos > list.getLastVisiblePosition())
					return;
				View v = list.getChildAt(pos - list.getFirstVisiblePosition());
				if (v != null)
					((ImageView) v.findViewById(R.id.flist_item_photo)).setImageBitmap(bitmap);
			}
		};
	}

	private class GroupsAdapter extends BaseAdapter {
		public int getCount() {
			return data.size();
		}

		public Object getItem(int position) {
			return data.get(position);
		}

		public long getItemId(int position) {
			return data.get(position).id;
		}

		public View getView(int position, View view, ViewGroup parent) {
			if (view == null)
				view = View.inflate(getActivity(), R.layout.friend_list_item_subtitle, null);
			// Kind label: type 2 is a public page and type 1 an event; otherwise isClosed picks
			// open (0), closed (1) or private (any other value). The photo shows a placeholder
			// until the loader has it cached.
			Group g = data.get(position);
			((TextView) view.findViewById(R.id.flist_item_text)).setText(g.name);
			((TextView) view.findViewById(R.id.flist_item_subtext)).setText(g.type == 2 ? R.string.public_page : g.type == 1 ? R.string.open_event : g.isClosed == 0 ? R.string.open_group : g.isClosed == 1 ? R.string.closed_group : R.string.private_group);
			view.findViewById(R.id.flist_item_online).setVisibility(View.GONE);
			if (imgLoader.isAlreadyLoaded(g.photo))
				((ImageView) view.findViewById(R.id.flist_item_photo)).setImageBitmap(imgLoader.get(g.photo));
			else
				((ImageView) view.findViewById(R.id.flist_item_photo)).setImageResource(R.drawable.group_placeholder);
			return view;
		}
	}
}
