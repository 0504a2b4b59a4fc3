// Stand-in for ActionBar-PullToRefresh (not taken from a registry): the pullable layout, handed on to the
// support SwipeRefreshLayout. Its children go into one inner FrameLayout, the refresh target, so that it
// holds several views (a list and its empty view) as the library's FrameLayout did.
package uk.co.senab.actionbarpulltorefresh.library;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class PullToRefreshLayout extends SwipeRefreshLayout {

	private FrameLayout inner;

	public PullToRefreshLayout(Context context) {
		super(context);
		inner = new FrameLayout(context);
		super.addView(inner, -1, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	@Override
	public void addView(View child, int index, ViewGroup.LayoutParams params) {
		if (inner == null)
			super.addView(child, index, params);
		else
			inner.addView(child, index, params);
	}

	@Override
	public void removeView(View view) {
		if (view.getParent() == inner)
			inner.removeView(view);
		else
			super.removeView(view);
	}

	@Override
	protected ViewGroup.LayoutParams generateDefaultLayoutParams() {
		return new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
	}

	@Override
	public boolean canChildScrollUp() {
		for (int i = 0; i < inner.getChildCount(); i++) {
			View child = inner.getChildAt(i);
			if (child.getVisibility() == View.VISIBLE && child.canScrollVertically(-1))
				return true;
		}
		return false;
	}

	public void setRefreshComplete() {
		setRefreshing(false);
	}
}
