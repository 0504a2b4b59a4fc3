/*
 * A clickable TextView that draws a state-aware drawable over its text and redraws it on every
 * press or focus change.
 */
package com.renlaria.android.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.widget.TextView;

/** A TextView with a drawable (a state list, e.g. a pressed highlight) drawn over its content. */
public class OverlayTextView extends TextView {

	private Drawable overlay;

	public OverlayTextView(Context context) {
		super(context);
		// Making the view clickable lets it enter the pressed state, which drives the overlay's
		// state.
		setClickable(true);
	}

	public void setOverlay(int res) {
		overlay = getResources().getDrawable(res);
		overlay.setCallback(this);
		// Syncs the new overlay with the current state at once, instead of waiting for the next
		// state change.
		overlay.setState(getDrawableState());
		invalidate();
	}

	@Override
	protected void drawableStateChanged() {
		super.drawableStateChanged();
		if (overlay != null && overlay.isStateful()) {
			overlay.setState(getDrawableState());
			invalidate();
		}
	}

	@Override
	protected boolean verifyDrawable(Drawable who) {
		// Accepting the overlay here lets its own invalidateSelf calls, from the callback set
		// above, redraw this view.
		return who == overlay || super.verifyDrawable(who);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (overlay != null) {
			// Bounds are set on each draw, so the overlay always covers the current size.
			overlay.setBounds(0, 0, getWidth(), getHeight());
			overlay.draw(canvas);
		}
	}
}
