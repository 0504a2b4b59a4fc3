// Stand-in for the SlidingMenu library (not served by any registry): a left menu over the content,
// opened by a swipe from the left edge or by toggle(), with views whose touches it leaves alone.
package com.jeremyfeinstein.slidingmenu.lib;

import android.content.Context;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import java.util.ArrayList;

public class SlidingMenu extends FrameLayout {

	private View content, menu;
	private final ArrayList<View> ignoredViews = new ArrayList<>();
	private float downX;

	public SlidingMenu(Context context) {
		super(context);
	}

	public static boolean hasNavBar(Context context) {
		return !ViewConfiguration.get(context).hasPermanentMenuKey();
	}

	public void setContent(View view) {
		if (content != null)
			removeView(content);
		content = view;
		addView(view, 0, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	public void setMenu(View view) {
		if (menu != null)
			removeView(menu);
		menu = view;
		int width = (int) (getResources().getDisplayMetrics().widthPixels * 0.8f);
		addView(view, new LayoutParams(width, LayoutParams.MATCH_PARENT));
		view.setVisibility(GONE);
	}

	public boolean isMenuShowing() {
		return menu != null && menu.getVisibility() == VISIBLE;
	}

	/**
	 * The menu appears at once when it is made visible over the content. The SlidingMenu library
	 * instead slides the content aside with an animation.
	 */
	public void showMenu() {
		menu.setVisibility(VISIBLE);
	}

	public void showContent() {
		menu.setVisibility(GONE);
	}

	public void toggle() {
		if (isMenuShowing())
			showContent();
		else
			showMenu();
	}

	public void addIgnoredView(View view) {
		if (!ignoredViews.contains(view))
			ignoredViews.add(view);
	}

	public void removeIgnoredView(View view) {
		ignoredViews.remove(view);
	}

	private boolean isIgnored(MotionEvent ev) {
		Rect rect = new Rect();
		for (View view : ignoredViews) {
			if (view.getGlobalVisibleRect(rect) && rect.contains((int) ev.getRawX(), (int) ev.getRawY()))
				return true;
		}
		return false;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			downX = isIgnored(ev) ? -1 : ev.getX();
		} else if (ev.getAction() == MotionEvent.ACTION_MOVE && downX >= 0) {
			float dx = ev.getX() - downX;
			int slop = ViewConfiguration.get(getContext()).getScaledTouchSlop() * 4;
			if (!isMenuShowing() && dx > slop && downX < getWidth() / 3) {
				showMenu();
				return true;
			}
			if (isMenuShowing() && dx < -slop) {
				showContent();
				return true;
			}
		}
		return false;
	}
}
