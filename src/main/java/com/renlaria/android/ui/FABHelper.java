/*
 * attach adds a round 56-unit ImageView to the bottom-right corner of a ViewGroup, using
 * RelativeLayout rules or else FrameLayout params. setData mirrors one MenuItem onto the button:
 * it hides the item and forwards clicks to the fragment's onOptionsItemSelected. The listener from
 * attachToScroll uses the first visible row and that row's top to tell the scroll direction. show
 * then slides the button off the bottom when scrolling down and back when scrolling up. setData
 * and show do nothing until attach has created the button.
 */
package com.renlaria.android.ui;

import android.app.Fragment;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.renlaria.android.Global;

/** A floating action button in the corner of a screen's view that stands for one of its menu items. */
public class FABHelper {

	private ImageView button;
	private ViewGroup parent;
	/**
	 * Starts true, matching a newly attached button with no translation; show uses it to skip
	 * repeat animations.
	 */
	private boolean shown = true;

	public static FABHelper newInstance() {
		return new FABHelper();
	}

	public void attach(View view) {
		// A non-ViewGroup can't host the button, and a repeat attach to the same parent would add
		// a second button.
		if (!(view instanceof ViewGroup) || view == parent)
			return;
		// Removes the previous button from its old parent before building a new one, so this
		// helper has at most one button on screen.
		if (button != null && button.getParent() != null)
			((ViewGroup) button.getParent()).removeView(button);
		parent = (ViewGroup) view;
		button = new ImageView(view.getContext());
		GradientDrawable bg = new GradientDrawable();
		bg.setShape(GradientDrawable.OVAL);
		bg.setColor(0xFF5B88BD);
		button.setBackgroundDrawable(bg);
		button.setScaleType(ImageView.ScaleType.CENTER);
		int size = Global.scale(56), margin = Global.scale(16);
		ViewGroup.MarginLayoutParams lp;
		if (parent instanceof RelativeLayout) {
			RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(size, size);
			rlp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			rlp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			lp = rlp;
		} else {
			// Any parent that is not a RelativeLayout gets FrameLayout params with bottom-right
			// gravity.
			lp = new FrameLayout.LayoutParams(size, size, Gravity.BOTTOM | Gravity.RIGHT);
		}
		lp.setMargins(margin, margin, margin, margin);
		parent.addView(button, lp);
	}

	public boolean isAttached() {
		return button != null && button.getParent() != null;
	}

	public void setData(final MenuItem item, final Fragment fragment) {
		if (button == null)
			return;
		button.setImageDrawable(item.getIcon());
		button.setContentDescription(item.getTitle());
		// The menu item is hidden so the action doesn't show twice; its icon and title move to the
		// button.
		item.setVisible(false);
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				fragment.onOptionsItemSelected(item);
			}
		});
	}

	public AbsListView.OnScrollListener attachToScroll() {
		return new AbsListView.OnScrollListener() {
			private int lastFirst, lastTop;

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				// The first child's top catches scrolls within one row; an empty list reads as top
				// 0.
				int top = view.getChildCount() > 0 ? view.getChildAt(0).getTop() : 0;
				// Example: the first row is still 5 but its top went from -10 to -40, so the
				// content moved up, down is true and the button hides.
				boolean down = firstVisibleItem > lastFirst || (firstVisibleItem == lastFirst && top < lastTop);
				boolean up = firstVisibleItem < lastFirst || (firstVisibleItem == lastFirst && top > lastTop);
				lastFirst = firstVisibleItem;
				lastTop = top;
				if (down)
					show(false);
				else if (up)
					show(true);
			}
		};
	}

	private void show(boolean show) {
		if (button == null || show == shown)
			return;
		shown = show;
		// Moves down by its own height plus the 16-unit margin so it clears the edge. getHeight is
		// 0 before layout, so a hide at that point moves only 16 units.
		button.animate().translationY(show ? 0 : button.getHeight() + Global.scale(16)).setDuration(200).start();
	}
}
