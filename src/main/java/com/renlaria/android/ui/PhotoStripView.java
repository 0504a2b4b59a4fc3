/*
 * Draws a row of equal squares from an array of bitmaps, leaving a gap between squares. Callers
 * set the count first and then fill slots by index. A slot with no bitmap stays blank but keeps
 * its place.
 */
package com.renlaria.android.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import com.renlaria.android.Global;

/** A row of small square photos (e.g. mutual friends). */
public class PhotoStripView extends View {

	private Bitmap[] bitmaps = new Bitmap[0];
	private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
	private final Rect dst = new Rect();

	public PhotoStripView(Context context) {
		super(context);
	}

	public PhotoStripView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setCount(int count) {
		if (count != bitmaps.length) {
			// A new array drops every bitmap set so far. requestLayout is needed because the
			// measured width depends on the count.
			bitmaps = new Bitmap[count];
			requestLayout();
		}
		invalidate();
	}

	public int getCount() {
		return bitmaps.length;
	}

	public void setBitmap(int index, Bitmap bitmap) {
		// Indexes outside the current count are ignored, including any set before setCount.
		if (index < 0 || index >= bitmaps.length)
			return;
		bitmaps[index] = bitmap;
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int size = Global.scale(24);
		// Width is count × (square + gap), e.g. 3 photos → 3 × (24 + 4) scaled units. Height is
		// one square, and each is then adjusted by the parent's constraints.
		setMeasuredDimension(resolveSize(bitmaps.length * (size + Global.scale(4)), widthMeasureSpec), resolveSize(size, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// Squares take the laid-out height, not the measured size, so they follow whatever height
		// the parent gave.
		int size = getHeight();
		for (int i = 0; i < bitmaps.length; i++) {
			if (bitmaps[i] == null)
				continue;
			int left = i * (size + Global.scale(4));
			dst.set(left, 0, left + size, size);
			canvas.drawBitmap(bitmaps[i], null, dst, paint);
		}
	}
}
