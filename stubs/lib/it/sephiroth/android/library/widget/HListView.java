// Stands in for it.sephiroth.android.library.widget.HListView (not served by Maven Central): a
// horizontal list that lays out the adapter's items side by side, attaches the visible ones, scrolls
// by dragging or by smoothScrollBy, and reports taps to the item click listener.
package it.sephiroth.android.library.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.widget.ListAdapter;

import java.util.ArrayList;

public class HListView extends AdapterView<ListAdapter> {

	private ListAdapter adapter;
	private Drawable selector;
	private final ArrayList<View> items = new ArrayList<View>();
	private int[] lefts = new int[0];
	private int contentWidth;
	private int offset;
	private int firstPosition;
	private int lastPosition = -1;
	private ValueAnimator scroller;

	private final int touchSlop;
	private float downX;
	private int downOffset;
	private boolean dragging;
	private View pressedChild;

	private final DataSetObserver observer = new DataSetObserver() {
		@Override
		public void onChanged() {
			rebuild();
		}

		@Override
		public void onInvalidated() {
			items.clear();
			rebuild();
		}
	};

	public HListView(Context context) {
		super(context);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		setWillNotDraw(false);
	}

	@Override
	public ListAdapter getAdapter() {
		return adapter;
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		if (this.adapter != null) {
			this.adapter.unregisterDataSetObserver(observer);
		}
		this.adapter = adapter;
		items.clear();
		if (adapter != null) {
			adapter.registerDataSetObserver(observer);
		}
		rebuild();
	}

	public void setSelector(Drawable selector) {
		this.selector = selector;
	}

	/**
	 * This asks the adapter for a view for every position, passing that slot's previous view back
	 * as convertView. The library's HListView only obtains views for visible positions and
	 * recycles the rest.
	 */
	private void rebuild() {
		int count = adapter == null ? 0 : adapter.getCount();
		while (items.size() > count) {
			items.remove(items.size() - 1);
		}
		for (int i = 0; i < count; i++) {
			View old = i < items.size() ? items.get(i) : null;
			View view = adapter.getView(i, old, this);
			if (old == null) {
				items.add(view);
			} else {
				items.set(i, view);
			}
		}
		requestLayout();
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int height = MeasureSpec.getSize(heightMeasureSpec);
		boolean exactHeight = MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.EXACTLY;
		int childHeightSpec = exactHeight ? MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY) : MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		int maxHeight = 0;
		lefts = new int[items.size()];
		contentWidth = 0;
		for (int i = 0; i < items.size(); i++) {
			View item = items.get(i);
			if (item.getLayoutParams() == null) {
				item.setLayoutParams(generateDefaultLayoutParams());
			}
			item.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), childHeightSpec);
			lefts[i] = contentWidth;
			contentWidth += item.getMeasuredWidth();
			maxHeight = Math.max(maxHeight, item.getMeasuredHeight());
		}
		int width = MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED ? contentWidth : MeasureSpec.getSize(widthMeasureSpec);
		setMeasuredDimension(width, exactHeight ? height : resolveSize(maxHeight, heightMeasureSpec));
	}

	@Override
	protected LayoutParams generateDefaultLayoutParams() {
		return new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		layoutChildren();
	}

	private void layoutChildren() {
		// The offset is clamped to 0 through contentWidth minus width, so a drag stops hard at
		// either end. There is no overscroll or edge glow as in the library's list.
		offset = Math.max(0, Math.min(offset, contentWidth - getWidth()));
		removeAllViewsInLayout();
		firstPosition = 0;
		lastPosition = -1;
		for (int i = 0; i < items.size() && i < lefts.length; i++) {
			View item = items.get(i);
			int left = lefts[i] - offset;
			int right = left + item.getMeasuredWidth();
			if (right <= 0 || left >= getWidth()) {
				continue;
			}
			if (lastPosition < 0) {
				firstPosition = i;
			}
			lastPosition = i;
			addViewInLayout(item, -1, item.getLayoutParams(), true);
			item.layout(left, 0, right, item.getMeasuredHeight());
		}
		invalidate();
	}

	private void scrollToOffset(int newOffset) {
		offset = newOffset;
		layoutChildren();
	}

	@Override
	public int getFirstVisiblePosition() {
		return firstPosition;
	}

	@Override
	public int getLastVisiblePosition() {
		return lastPosition;
	}

	@Override
	public void setSelection(int position) {
		if (position >= 0 && position < lefts.length) {
			scrollToOffset(lefts[position]);
		}
	}

	public void smoothScrollBy(int distance, int duration, boolean linear) {
		if (scroller != null) {
			scroller.cancel();
		}
		final int start = offset;
		scroller = ValueAnimator.ofInt(0, distance);
		scroller.setDuration(duration);
		scroller.setInterpolator(linear ? new LinearInterpolator() : new DecelerateInterpolator());
		scroller.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				scrollToOffset(start + (Integer) animation.getAnimatedValue());
			}
		});
		scroller.start();
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
			startTouch(ev);
			return false;
		}
		return ev.getActionMasked() == MotionEvent.ACTION_MOVE && Math.abs(ev.getX() - downX) > touchSlop;
	}

	private void startTouch(MotionEvent ev) {
		if (scroller != null) {
			scroller.cancel();
		}
		downX = ev.getX();
		downOffset = offset;
		dragging = false;
		pressedChild = childAt(ev.getX());
	}

	private View childAt(float x) {
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (x >= child.getLeft() && x < child.getRight()) {
				return child;
			}
		}
		return null;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				startTouch(ev);
				invalidate();
				return true;
			case MotionEvent.ACTION_MOVE:
				if (!dragging && Math.abs(ev.getX() - downX) > touchSlop) {
					dragging = true;
					pressedChild = null;
					if (getParent() != null) {
						getParent().requestDisallowInterceptTouchEvent(true);
					}
				}
				if (dragging) {
					scrollToOffset(downOffset - (int) (ev.getX() - downX));
				}
				return true;
			// Lifting the finger ends a drag where it is, because this stub has no fling. The
			// library's list keeps scrolling with the finger's velocity.
			case MotionEvent.ACTION_UP:
				if (!dragging && pressedChild != null) {
					int position = items.indexOf(pressedChild);
					if (position >= 0) {
						performItemClick(pressedChild, position, adapter.getItemId(position));
					}
				}
				pressedChild = null;
				invalidate();
				return true;
			case MotionEvent.ACTION_CANCEL:
				pressedChild = null;
				invalidate();
				return true;
		}
		return false;
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		if (selector != null && pressedChild != null && pressedChild.getParent() == this) {
			selector.setBounds(pressedChild.getLeft(), pressedChild.getTop(), pressedChild.getRight(), pressedChild.getBottom());
			selector.draw(canvas);
		}
		super.dispatchDraw(canvas);
	}
}
