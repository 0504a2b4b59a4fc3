package com.renlaria.android.ui;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.renlaria.android.R;

/**
 * A list of sections, each with an optional header row and its items. Flat positions count the
 * visible headers; header rows are not enabled (not clickable). Headers have view type 1, items 0 or
 * 2 and up (getExtraViewTypeCount of them).
 */
public abstract class MultiSectionAdapter extends BaseAdapter implements Sections {

	private static final int TYPE_HEADER = 1;

	public abstract View getView(int section, int item, View convertView);

	public abstract String getSectionTitle(int section);

	public abstract long getItemId(int section, int item);

	public Object getItem(int section, int item) {
		return null;
	}

	public int getItemViewType(int section, int item) {
		return 0;
	}

	public int getExtraViewTypeCount() {
		return 0;
	}

	public int getHeaderLayoutResource() {
		return R.layout.list_section_header;
	}

	/** {section, item} of a flat position; item is -1 for a section header. */
	public int[] resolveIndex(int position) {
		return Sections.resolveIndex(this, position);
	}

	public int getSectionForPosition(int position) {
		return resolveIndex(position)[0];
	}

	@Override
	public int getCount() {
		return Sections.getCount(this);
	}

	@Override
	public Object getItem(int position) {
		int[] p = resolveIndex(position);
		return p[1] < 0 ? null : getItem(p[0], p[1]);
	}

	@Override
	public long getItemId(int position) {
		int[] p = resolveIndex(position);
		return p[1] < 0 ? -1 : getItemId(p[0], p[1]);
	}

	@Override
	public int getViewTypeCount() {
		return getExtraViewTypeCount() + 2;
	}

	@Override
	public int getItemViewType(int position) {
		int[] p = resolveIndex(position);
		return p[1] < 0 ? TYPE_HEADER : getItemViewType(p[0], p[1]);
	}

	@Override
	public boolean areAllItemsEnabled() {
		return false;
	}

	@Override
	public boolean isEnabled(int position) {
		return resolveIndex(position)[1] >= 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		int[] p = resolveIndex(position);
		if (p[1] >= 0)
			return getView(p[0], p[1], convertView);
		View view = convertView;
		if (view == null)
			view = View.inflate(parent.getContext(), getHeaderLayoutResource(), null);
		TextView title = view instanceof TextView ? (TextView) view : (TextView) view.findViewById(android.R.id.text1);
		if (title != null)
			title.setText(getSectionTitle(p[0]));
		return view;
	}
}
