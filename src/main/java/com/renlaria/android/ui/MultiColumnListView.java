/*
 * Wraps the given adapter in RowAdapter, which packs each run of `columns` items into one
 * horizontal LinearLayout row, and hands that wrapper to ListView. itemForRow and getItemView
 * convert between ListView row positions and item indexes, counting header rows before the items.
 * Rows are disabled, so clicks come from listeners on each cell and reach the list's
 * OnItemClickListener with the item index. A new column count, or a resize when a resize listener
 * is set, re-notifies the row adapter so rows are rebuilt.
 */
package com.renlaria.android.ui;

import android.content.Context;
import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.renlaria.android.R;

/**
 * A list that shows its adapter's items in rows of several columns. Item positions (clicks,
 * getFirstVisiblePosition, getLastVisiblePosition, getItemView) are item indexes, not rows; header
 * and footer views keep a row each.
 */
public class MultiColumnListView extends ListView {

	public interface OnResizeListener {
		void onResize(int width, int height);
	}

	/**
	 * Always at least 1 because setColumnCount ignores smaller values, which keeps rowCount's
	 * division safe.
	 */
	private int columns = 1;
	private OnResizeListener resizeListener;
	private RowAdapter rowAdapter;

	public MultiColumnListView(Context context) {
		super(context);
	}

	public void setOnResizeListener(OnResizeListener l) {
		resizeListener = l;
	}

	public void setColumnCount(int count) {
		if (count < 1 || count == columns)
			return;
		columns = count;
		if (rowAdapter != null)
			rowAdapter.notifyDataSetChanged();
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		// Unregisters the old wrapper from its adapter so the wrapper stops forwarding changes.
		if (rowAdapter != null)
			rowAdapter.release();
		rowAdapter = adapter == null ? null : new RowAdapter(adapter);
		super.setAdapter(rowAdapter);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// The listener runs first, so any column count it sets is in place before the refresh.
		// Posting runs the refresh after the current layout pass instead of changing data in the
		// middle of it.
		if (resizeListener != null && (w != oldw || h != oldh)) {
			resizeListener.onResize(w, h);
			post(new Runnable() {
				public void run() {
					if (rowAdapter != null)
						rowAdapter.notifyDataSetChanged();
				}
			});
		}
	}

	private int itemCount() {
		return rowAdapter == null ? 0 : rowAdapter.items.getCount();
	}

	private int rowCount() {
		// Ceiling division: 7 items in 3 columns give (7 + 2) / 3 = 3 rows.
		return (itemCount() + columns - 1) / columns;
	}

	/**
	 * Example: 1 header, 3 columns, 7 items. Row 3 is r = 2; the first cell gives 1 + min(6, 6) =
	 * 7, and last gives 1 + min(8, 6) = 7, capped at the last item. Rows past the items are
	 * footers and map to the item count plus their offset.
	 */
	private int itemForRow(int row, boolean last) {
		int headers = getHeaderViewsCount();
		if (row < headers)
			return row;
		int r = row - headers;
		if (r < rowCount())
			return headers + Math.min(r * columns + (last ? columns - 1 : 0), itemCount() - 1);
		return headers + itemCount() + r - rowCount();
	}

	@Override
	public int getFirstVisiblePosition() {
		return itemForRow(super.getFirstVisiblePosition(), false);
	}

	@Override
	public int getLastVisiblePosition() {
		// Uses ListView's own first position, because the overridden one returns an item index.
		return itemForRow(super.getFirstVisiblePosition() + getChildCount() - 1, true);
	}

	/** The view of an item (index among the adapter's items), or null when its row isn't shown. */
	public View getItemView(int item) {
		if (item < 0 || item >= itemCount())
			return null;
		// The item's row among the current children: header rows, plus item / columns, minus the
		// first row shown.
		int child = getHeaderViewsCount() + item / columns - super.getFirstVisiblePosition();
		if (child < 0 || child >= getChildCount() || !(getChildAt(child) instanceof LinearLayout))
			return null;
		LinearLayout row = (LinearLayout) getChildAt(child);
		// item % columns is the cell's column; a row built for fewer columns may not have that
		// cell.
		return item % columns < row.getChildCount() ? row.getChildAt(item % columns) : null;
	}

	private class RowAdapter extends BaseAdapter {
		/**
		 * The caller's adapter. Its getCount counts items, while RowAdapter.getCount counts rows.
		 */
		final ListAdapter items;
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

		RowAdapter(ListAdapter items) {
			this.items = items;
			items.registerDataSetObserver(observer);
		}

		void release() {
			items.unregisterDataSetObserver(observer);
		}

		@Override
		public int getCount() {
			return rowCount();
		}

		@Override
		public Object getItem(int row) {
			return null;
		}

		@Override
		public long getItemId(int row) {
			return row;
		}

		@Override
		public boolean areAllItemsEnabled() {
			return false;
		}

		@Override
		public boolean isEnabled(int row) {
			// Rows are disabled so ListView's own row click doesn't fire; each cell's listener
			// reports its item instead.
			return false;
		}

		@Override
		public View getView(int row, View convertView, ViewGroup parent) {
			// Reuses a recycled row, and its cells are offered back to the inner adapter.
			LinearLayout view = convertView instanceof LinearLayout ? (LinearLayout) convertView : new LinearLayout(getContext());
			for (int c = 0; c < columns; c++) {
				final int item = row * columns + c;
				View old = c < view.getChildCount() ? view.getChildAt(c) : null;
				// Cells past the last item keep their slot as a blank or invisible view, so real
				// cells keep the same width. Example: 7 items in 3 columns; row 2 holds item 6 and
				// two blanks.
				if (item >= items.getCount()) {
					if (old == null)
						view.addView(new View(getContext()), c, new LinearLayout.LayoutParams(0, 0, 1));
					else
						old.setVisibility(View.INVISIBLE);
					continue;
				}
				// Cells are tagged with their view type; a recycled cell of another type is not
				// handed back, since the inner adapter expects its own layout for that type.
				if (old != null && !Integer.valueOf(items.getItemViewType(item)).equals(old.getTag(R.id.id)))
					old = null;
				View v = items.getView(item, old, view);
				v.setTag(R.id.id, items.getItemViewType(item));
				v.setVisibility(View.VISIBLE);
				// Width 0 with weight 1 gives each column an equal share, while the cell keeps its
				// own height.
				int h = v.getLayoutParams() != null ? v.getLayoutParams().height : ViewGroup.LayoutParams.WRAP_CONTENT;
				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0, h, 1);
				// A new view replaces the cell at c. It is first removed from any other parent,
				// since a view can have only one parent.
				if (v != old) {
					if (v.getParent() != null)
						((ViewGroup) v.getParent()).removeView(v);
					if (c < view.getChildCount())
						view.removeViewAt(c);
					view.addView(v, c, lp);
				} else {
					v.setLayoutParams(lp);
				}
				// item is final for each cell, so the listener reports the index this cell was
				// bound for. A new listener is set on every bind because recycling changes that
				// index.
				v.setOnClickListener(new OnClickListener() {
					public void onClick(View clicked) {
						AdapterView.OnItemClickListener l = getOnItemClickListener();
						if (l != null)
							l.onItemClick(MultiColumnListView.this, clicked, item, items.getItemId(item));
					}
				});
			}
			// Drops leftover cells when a recycled row was built for more columns.
			while (view.getChildCount() > columns)
				view.removeViewAt(view.getChildCount() - 1);
			return view;
		}
	}
}
