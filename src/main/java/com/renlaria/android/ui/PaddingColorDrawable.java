package com.renlaria.android.ui;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

/** A colour filling its bounds except for a padding on the left and right (a list divider inset from the edges). */
public class PaddingColorDrawable extends Drawable {

	private final Paint paint = new Paint();
	private final int pad;

	public PaddingColorDrawable(int color, int pad) {
		paint.setColor(color);
		this.pad = pad;
	}

	@Override
	public void draw(Canvas canvas) {
		Rect b = getBounds();
		canvas.drawRect(b.left + pad, b.top, b.right - pad, b.bottom, paint);
	}

	@Override
	public void setAlpha(int alpha) {
		paint.setAlpha(alpha);
	}

	@Override
	public void setColorFilter(ColorFilter cf) {
		paint.setColorFilter(cf);
	}

	@Override
	public int getOpacity() {
		return PixelFormat.TRANSLUCENT;
	}
}
