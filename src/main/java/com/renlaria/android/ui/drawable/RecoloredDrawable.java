/*
 * Wraps a mutated copy of a drawable and tints it with one colour through SRC_IN. Its shapes and
 * alpha are kept, its colours are replaced, and size and alpha come from the wrapped drawable.
 */
package com.renlaria.android.ui.drawable;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;

public class RecoloredDrawable extends Drawable {

	private final Drawable drawable;

	public RecoloredDrawable(Drawable drawable, int color) {
		// mutate stops the filter from reaching other drawables built from the same resource.
		this.drawable = drawable.mutate();
		this.drawable.setColorFilter(new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_IN));
	}

	@Override
	public void draw(Canvas canvas) {
		// The bounds are copied on each draw, so the wrapped drawable follows this one's size.
		drawable.setBounds(getBounds());
		drawable.draw(canvas);
	}

	@Override
	public int getIntrinsicWidth() {
		return drawable.getIntrinsicWidth();
	}

	@Override
	public int getIntrinsicHeight() {
		return drawable.getIntrinsicHeight();
	}

	@Override
	public void setAlpha(int alpha) {
		drawable.setAlpha(alpha);
	}

	/**
	 * Leaves the SRC_IN tint in place, so a filter passed in has no effect.
	 */
	@Override
	public void setColorFilter(ColorFilter cf) {
	}

	@Override
	public int getOpacity() {
		return PixelFormat.TRANSLUCENT;
	}
}
