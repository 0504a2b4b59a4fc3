/*
 * Holds a centred 30-unit ProgressBar with 10 units of padding above and below. setVisible sets
 * the spinner to GONE and the padding to zero to hide it, and restores both to show it.
 */
package com.renlaria.android.ui;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.renlaria.android.Global;

/** The list footer shown while more rows are to come; it takes no room when hidden. */
public class LoadMoreFooterView extends FrameLayout {

	private ProgressBar progress;
	/**
	 * Starts true to match the spinner and padding set in the constructor; isVisible reports this
	 * flag, not the view's own visibility.
	 */
	private boolean visible = true;

	public LoadMoreFooterView(Context context) {
		super(context);
		progress = new ProgressBar(context);
		addView(progress, new LayoutParams(Global.scale(30), Global.scale(30), Gravity.CENTER));
		setPadding(0, Global.scale(10), 0, Global.scale(10));
	}

	public void setVisible(boolean visible) {
		this.visible = visible;
		progress.setVisibility(visible ? View.VISIBLE : View.GONE);
		setPadding(0, visible ? Global.scale(10) : 0, 0, visible ? Global.scale(10) : 0);
	}

	public boolean isVisible() {
		return visible;
	}

	public ProgressBar getProgressBar() {
		return progress;
	}
}
