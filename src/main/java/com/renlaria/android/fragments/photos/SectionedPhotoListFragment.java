/*
 * A photo list whose photos are grouped into titled sections. Each Section pairs a photo adapter
 * with a header adapter that draws one title row. The sections list holds them for subclasses to
 * fill.
 */
package com.renlaria.android.fragments.photos;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.renlaria.android.R;
import com.renlaria.android.fragments.PhotoListFragment;

import java.util.ArrayList;

/** A photo grid split into titled sections; subclasses split the photos as they arrive. */
public class SectionedPhotoListFragment extends PhotoListFragment {

	/**
	 * Starts empty; the base class here never adds to it.
	 */
	protected ArrayList<Section> sections = new ArrayList<>();

	public class Section {
		public int start, end;
		public String title;
		public PhotoAdapter adapter;
		public SectionHeaderAdapter headerAdapter;
	}

	public class SectionHeaderAdapter extends BaseAdapter {
		private final String title;

		public SectionHeaderAdapter(String title) {
			this.title = title;
		}

		@Override
		public int getCount() {
			// Always one row, the title: getItem returns the title and getItemId returns 0
			// whatever the position.
			return 1;
		}

		@Override
		public Object getItem(int position) {
			return title;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public int getViewTypeCount() {
			return 3;
		}

		@Override
		public int getItemViewType(int position) {
			// The one row always reports view type 1, inside the declared count of three, so a
			// recycled view handed back is a header view.
			return 1;
		}

		@Override
		public boolean isEnabled(int position) {
			// The header row can't be clicked or selected.
			return false;
		}

		@Override
		public View getView(int position, View view, ViewGroup parent) {
			// Inflates the layout only when there is no view to recycle. The title is set on every
			// call so that a reused view shows this section's title.
			if (view == null)
				view = View.inflate(getActivity(), R.layout.list_section_header, null);
			((TextView) view.findViewById(android.R.id.text1)).setText(title);
			return view;
		}
	}
}
