/*
 * Draws a background drawable and a translucent white bar along its bottom edge; the bar's width
 * is the fraction progress of the bounds. setStepCount sets how many steps make the full width.
 * setStepAnimated slides the bar to step/stepCount over 300 ms and redraws on each frame.
 */
package com.renlaria.android.ui;

import android.animation.ValueAnimator;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;

import com.renlaria.android.Global;

public class ActionBarProgressDrawable extends Drawable {

	private final Drawable background;
	private final Paint paint = new Paint();
	private int stepCount = 1;
	private float progress;

	public ActionBarProgressDrawable() {
		this(new ColorDrawable(0xFF5181B8));
	}

	public ActionBarProgressDrawable(Drawable background) {
		this.background = background;
		paint.setColor(0xaaffffff);
	}

	public void setStepCount(int count) {
		// Clamped to at least 1 so the division in setStepAnimated never divides by zero.
		stepCount = Math.max(1, count);
		invalidateSelf();
	}

	public void setStepAnimated(int step) {
		// Animates from the current progress rather than from zero. Example: with 4 steps, moving
		// to step 3 goes from wherever the bar is to 0.75.
		ValueAnimator anim = ValueAnimator.ofFloat(progress, (float) step / stepCount);
		anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			public void onAnimationUpdate(ValueAnimator a) {
				progress = (Float) a.getAnimatedValue();
				invalidateSelf();
			}
		});
		anim.setDuration(300).start();
	}

	@Override
	protected void onBoundsChange(Rect bounds) {
		// Keeps the background the same size as this drawable; without it the background would
		// draw with its old bounds.
		if (background != null)
			background.setBounds(bounds);
	}

	@Override
	public void draw(Canvas canvas) {
		if (background != null)
			background.draw(canvas);
		Rect b = getBounds();
		// Example: bounds 400 wide and progress 0.5 give a bar from left to left + 200, three
		// scaled units tall.
		canvas.drawRect(b.left, b.bottom - Global.scale(3), b.left + b.width() * progress, b.bottom, paint);
	}

	@Override
	public void setAlpha(int alpha) {
		// Alpha and the colour filter apply to the bar only, not to the background.
		paint.setAlpha(alpha);
	}

	@Override
	public void setColorFilter(ColorFilter filter) {
		paint.setColorFilter(filter);
	}

	@Override
	public int getOpacity() {
		return PixelFormat.TRANSLUCENT;
	}
}
