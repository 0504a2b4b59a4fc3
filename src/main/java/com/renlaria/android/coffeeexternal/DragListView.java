/*
 * A ListView whose rows are dragged to reorder them. A long press picks a row and dims it. While a
 * drag is active this view takes every touch event. Each move over another row calls
 * DragListAdapter.move and follows the row. Lifting or cancelling ends the drag and restores full
 * opacity on all visible rows.
 */
package com.renlaria.android.coffeeexternal;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

public class DragListView extends ListView {

	/**
	 * Adapter position of the row being dragged, or INVALID_POSITION when no drag is active.
	 */
	private int dragPosition = INVALID_POSITION;

	public DragListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				dragPosition = position;
				view.setAlpha(0.5f);
				return true;
			}
		});
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// Intercepting while a drag is active keeps child views from consuming the move events.
		return dragPosition != INVALID_POSITION || super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (dragPosition == INVALID_POSITION)
			return super.onTouchEvent(ev);
		switch (ev.getAction()) {
			case MotionEvent.ACTION_MOVE:
				int position = pointToPosition((int) ev.getX(), (int) ev.getY());
				// Reordering happens only with a DragListAdapter; with any other adapter the drag
				// just dims the row.
				if (position != INVALID_POSITION && position != dragPosition && getAdapter() instanceof DragListAdapter) {
					((DragListAdapter) getAdapter()).move(dragPosition, position);
					// The dragged item now sits at the new position, so the next move starts from
					// there.
					dragPosition = position;
				}
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				dragPosition = INVALID_POSITION;
				for (int i = 0; i < getChildCount(); i++)
					getChildAt(i).setAlpha(1f);
				// A cancel event built from this one lets ListView end its own touch handling
				// without treating the release as a tap.
				super.onTouchEvent(MotionEvent.obtain(ev.getDownTime(), ev.getEventTime(), MotionEvent.ACTION_CANCEL, ev.getX(), ev.getY(), 0));
				break;
		}
		return true;
	}
}
