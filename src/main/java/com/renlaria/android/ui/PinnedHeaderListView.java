/*
 * Draws, after its rows, a copy of the current section's header pinned at the top of a ListView
 * backed by a MultiSectionAdapter, also found inside a header-wrapping adapter. The first visible
 * position picks the section. The next visible header row pushes the pinned copy up as it comes
 * close. One inflated header view is reused and retitled only when the section changes.
 */
package com.renlaria.android.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

/**
 * A ListView that keeps the header of the top row's section pinned at its top while a
 * MultiSectionAdapter is shown; the next section's header pushes it up.
 */
public class PinnedHeaderListView extends ListView {

	private View header;
	private int headerSection = -1;

	public PinnedHeaderListView(Context context) {
		super(context);
	}

	public PinnedHeaderListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	private MultiSectionAdapter getSectionAdapter() {
		ListAdapter a = getAdapter();
		if (a instanceof HeaderViewListAdapter)
			a = ((HeaderViewListAdapter) a).getWrappedAdapter();
		return a instanceof MultiSectionAdapter ? (MultiSectionAdapter) a : null;
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		MultiSectionAdapter adapter = getSectionAdapter();
		// Subtracts list header views, giving a position in the section adapter. A negative value
		// means a list header is at the top, and nothing is pinned.
		int pos = getFirstVisiblePosition() - getHeaderViewsCount();
		if (adapter == null || getChildCount() == 0 || pos < 0 || pos >= adapter.getCount())
			return;
		int section = adapter.getSectionForPosition(pos);
		if (section < 0 || !adapter.isSectionHeaderVisible(section))
			return;
		// Skips drawing while the top row is itself a fully visible section header, so the header
		// does not show twice.
		if (adapter.resolveIndex(pos)[1] < 0 && getChildAt(0).getTop() >= 0)
			return;
		// Inflated once from the first adapter seen and reused on every later draw.
		if (header == null)
			header = View.inflate(getContext(), adapter.getHeaderLayoutResource(), null);
		if (section != headerSection) {
			TextView title = header instanceof TextView ? (TextView) header : (TextView) header.findViewById(android.R.id.text1);
			if (title != null)
				title.setText(adapter.getSectionTitle(section));
			headerSection = section;
		}
		int width = getWidth() - getPaddingLeft() - getPaddingRight();
		// Measured at the list's inner width and its natural height on every draw, so size changes
		// are picked up.
		header.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		header.layout(0, 0, width, header.getMeasuredHeight());
		int offset = 0;
		for (int i = 1; i < getChildCount(); i++) {
			int p = getFirstVisiblePosition() + i - getHeaderViewsCount();
			// Finds the first header row below the top one. If it is closer than one header
			// height, the pinned copy moves up by the overlap. A 48 px header with the next header
			// at 30 gives an offset of −18.
			if (p >= 0 && p < adapter.getCount() && adapter.resolveIndex(p)[1] < 0) {
				int top = getChildAt(i).getTop();
				if (top < header.getMeasuredHeight())
					offset = top - header.getMeasuredHeight();
				break;
			}
		}
		canvas.save();
		canvas.translate(getPaddingLeft(), offset);
		header.draw(canvas);
		canvas.restore();
	}
}
