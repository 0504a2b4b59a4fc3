/*
 * Keeps an ordered list of child adapters and maps each flat position to one of them by
 * subtracting the counts of the adapters before it. One shared observer is registered on every
 * child, so a change in any child is reported as a change of the whole list. Lookups past the end
 * give null, -1, IGNORE_ITEM_VIEW_TYPE or a disabled row. getView needs a position below
 * getCount().
 */
package com.renlaria.android.ui;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;

import java.util.ArrayList;

/**
 * Shows several adapters one after another. View types pass through unchanged, so adapters that
 * share a type must share its layout.
 */
public class MergeAdapter extends BaseAdapter {

	private final ArrayList<ListAdapter> adapters = new ArrayList<>();
	/**
	 * The same observer instance serves all children, which lets removeAllAdapters unregister it
	 * from each.
	 */
	private final DataSetObserver observer = new DataSetObserver() {
		@Override
		public void onChanged() {
			notifyDataSetChanged();
		}

		@Override
		public void onInvalidated() {
			notifyDataSetInvalidated();
		}
	};

	public MergeAdapter() {
	}

	public void addAdapter(ListAdapter adapter) {
		adapters.add(adapter);
		adapter.registerDataSetObserver(observer);
		notifyDataSetChanged();
	}

	public void removeAllAdapters() {
		for (ListAdapter a : adapters)
			a.unregisterDataSetObserver(observer);
		adapters.clear();
		notifyDataSetChanged();
	}

	/**
	 * Returns {adapter index, position inside it}. Example: counts 3 and 5, position 4: 4 is not
	 * below 3, so 4 - 3 = 1 gives {1, 1}. Past the total it returns {-1, -1}.
	 */
	private int[] resolve(int position) {
		for (int i = 0; i < adapters.size(); i++) {
			int count = adapters.get(i).getCount();
			if (position < count)
				return new int[]{i, position};
			position -= count;
		}
		return new int[]{-1, -1};
	}

	@Override
	public int getCount() {
		int count = 0;
		for (ListAdapter a : adapters)
			count += a.getCount();
		return count;
	}

	@Override
	public Object getItem(int position) {
		int[] p = resolve(position);
		return p[0] < 0 ? null : adapters.get(p[0]).getItem(p[1]);
	}

	@Override
	public long getItemId(int position) {
		int[] p = resolve(position);
		return p[0] < 0 ? -1 : adapters.get(p[0]).getItemId(p[1]);
	}

	@Override
	public int getViewTypeCount() {
		// Takes the largest child type count, at least 1, rather than the sum. Types pass through
		// unchanged, so each child's types must stay below this number.
		int count = 1;
		for (ListAdapter a : adapters)
			count = Math.max(count, a.getViewTypeCount());
		return count;
	}

	@Override
	public int getItemViewType(int position) {
		int[] p = resolve(position);
		return p[0] < 0 ? IGNORE_ITEM_VIEW_TYPE : adapters.get(p[0]).getItemViewType(p[1]);
	}

	@Override
	public boolean areAllItemsEnabled() {
		// A single child with a disabled row makes the whole merged list report that not all rows
		// are enabled.
		for (ListAdapter a : adapters)
			if (!a.areAllItemsEnabled())
				return false;
		return true;
	}

	@Override
	public boolean isEnabled(int position) {
		int[] p = resolve(position);
		return p[0] >= 0 && adapters.get(p[0]).isEnabled(p[1]);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		int[] p = resolve(position);
		// resolve's -1 for an out-of-range position would make adapters.get throw here.
		return adapters.get(p[0]).getView(p[1], convertView, parent);
	}
}
