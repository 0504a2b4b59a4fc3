package com.renlaria.android.ui;

import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.DrawableWrapper;

/** Draws another drawable inside its bounds moved in by the insets; a negative inset draws past the edge. */
public class SimpleInsetDrawable extends DrawableWrapper {

	private final int left, top, right, bottom;

	public SimpleInsetDrawable(Drawable drawable, int left, int top, int right, int bottom) {
		super(drawable);
		this.left = left;
		this.top = top;
		this.right = right;
		this.bottom = bottom;
	}

	@Override
	protected void onBoundsChange(Rect bounds) {
		if (getDrawable() != null)
			getDrawable().setBounds(bounds.left + left, bounds.top + top, bounds.right - right, bounds.bottom - bottom);
	}
}
