/*
 * onMeasure and onLayout walk the visible children with the same cursor. x grows by each child's
 * width plus its horizontalSpacing, and rowH keeps the tallest child plus verticalSpacing in the
 * row. A row wraps when the next child would pass the content width, or after a child marked
 * breakAfter. Children must carry FlowLayout.LayoutParams, which the generate and check overrides
 * supply.
 */
package com.renlaria.android.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/** Lays its children out left to right in rows, starting a new row where one doesn't fit or after breakAfter. */
public class FlowLayout extends ViewGroup {

	public static class LayoutParams extends ViewGroup.LayoutParams {
		/**
		 * Spacing is added after every child, including the last one in a row, so it counts toward
		 * that row's width and height.
		 */
		public int horizontalSpacing, verticalSpacing;
		public boolean breakAfter, floating;

		public LayoutParams() {
			super(WRAP_CONTENT, WRAP_CONTENT);
		}

		public LayoutParams(int horizontalSpacing, int verticalSpacing) {
			super(WRAP_CONTENT, WRAP_CONTENT);
			this.horizontalSpacing = horizontalSpacing;
			this.verticalSpacing = verticalSpacing;
		}

		public LayoutParams(ViewGroup.LayoutParams p) {
			super(p);
		}
	}

	public FlowLayout(Context context) {
		super(context);
	}

	public FlowLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight();
		// With no width limit, rows never wrap except at breakAfter, and the measured width
		// becomes the widest row plus padding.
		boolean unbounded = MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED;
		int x = 0, y = 0, rowH = 0, maxW = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child.getVisibility() == GONE)
				continue;
			LayoutParams lp = (LayoutParams) child.getLayoutParams();
			// MATCH_PARENT gets exactly the content width. A fixed size is exact. WRAP_CONTENT,
			// and MATCH_PARENT when unbounded, may use up to the content width, or any width when
			// unbounded.
			int cw = lp.width == LayoutParams.MATCH_PARENT && !unbounded ? MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY)
					: lp.width >= 0 ? MeasureSpec.makeMeasureSpec(lp.width, MeasureSpec.EXACTLY) : MeasureSpec.makeMeasureSpec(unbounded ? 0 : width, unbounded ? MeasureSpec.UNSPECIFIED : MeasureSpec.AT_MOST);
			// Height is unconstrained unless fixed, so each row grows to its tallest child.
			int ch = lp.height >= 0 ? MeasureSpec.makeMeasureSpec(lp.height, MeasureSpec.EXACTLY) : MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
			child.measure(cw, ch);
			// The x > 0 test stops a child wider than the row from leaving an empty row before it.
			// Example: width 300, x = 250, next child 80 wide: 330 > 300, so the child starts a
			// new row and y grows by rowH.
			if (x > 0 && !unbounded && x + child.getMeasuredWidth() > width) {
				x = 0;
				y += rowH;
				rowH = 0;
			}
			x += child.getMeasuredWidth() + lp.horizontalSpacing;
			maxW = Math.max(maxW, x);
			rowH = Math.max(rowH, child.getMeasuredHeight() + lp.verticalSpacing);
			if (lp.breakAfter) {
				x = 0;
				y += rowH;
				rowH = 0;
			}
		}
		int h = y + rowH + getPaddingTop() + getPaddingBottom();
		// When the width is bounded, the view takes the whole offered width, not just the width
		// its rows use.
		setMeasuredDimension(unbounded ? maxW + getPaddingLeft() + getPaddingRight() : MeasureSpec.getSize(widthMeasureSpec), resolveSize(h, heightMeasureSpec));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int width = r - l - getPaddingLeft() - getPaddingRight();
		int x = 0, y = 0, rowH = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child.getVisibility() == GONE)
				continue;
			LayoutParams lp = (LayoutParams) child.getLayoutParams();
			// The same wrap test as onMeasure, now against the final content width.
			if (x > 0 && x + child.getMeasuredWidth() > width) {
				x = 0;
				y += rowH;
				rowH = 0;
			}
			// Each child is placed at its measured size; x and y are offsets from the top-left
			// padding corner.
			child.layout(getPaddingLeft() + x, getPaddingTop() + y, getPaddingLeft() + x + child.getMeasuredWidth(), getPaddingTop() + y + child.getMeasuredHeight());
			x += child.getMeasuredWidth() + lp.horizontalSpacing;
			rowH = Math.max(rowH, child.getMeasuredHeight() + lp.verticalSpacing);
			if (lp.breakAfter) {
				x = 0;
				y += rowH;
				rowH = 0;
			}
		}
	}

	@Override
	protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
		// Returning false for other params makes addView convert them through
		// generateLayoutParams, which keeps width and height with zero spacing.
		return p instanceof LayoutParams;
	}

	@Override
	protected LayoutParams generateDefaultLayoutParams() {
		return new LayoutParams();
	}

	@Override
	protected LayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
		return new LayoutParams(p);
	}

	@Override
	public LayoutParams generateLayoutParams(AttributeSet attrs) {
		// XML supplies only width and height here; spacing and the flags stay at zero and false.
		return new LayoutParams(new ViewGroup.LayoutParams(getContext(), attrs));
	}
}
