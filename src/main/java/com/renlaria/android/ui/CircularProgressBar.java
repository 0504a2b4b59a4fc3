/*
 * Draws a faint full ring as the track and a white arc over it from the top; the arc sweeps 360
 * degrees times the clamped progress.
 */
package com.renlaria.android.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;

import com.renlaria.android.Global;

/** A ring that fills clockwise with the progress (0..1). */
public class CircularProgressBar extends View {

	private final Paint track = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint arc = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF rect = new RectF();
	private double progress;

	public CircularProgressBar(Context context) {
		super(context);
		track.setStyle(Paint.Style.STROKE);
		track.setStrokeWidth(Global.scale(4));
		track.setColor(0x40FFFFFF);
		arc.setStyle(Paint.Style.STROKE);
		arc.setStrokeWidth(Global.scale(4));
		arc.setColor(0xFFFFFFFF);
	}

	public void setProgress(double progress) {
		// Out-of-range input is clamped, so -0.2 draws no arc and 1.5 a full ring.
		this.progress = Math.max(0, Math.min(1, progress));
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// Insets by half the stroke width because a stroke is centred on the oval's edge; without
		// the inset the outer half would be clipped at the view bounds.
		float pad = track.getStrokeWidth() / 2;
		rect.set(pad, pad, getWidth() - pad, getHeight() - pad);
		canvas.drawOval(rect, track);
		// Start angle -90 is the top, so 0.25 sweeps 90 degrees to the right side.
		canvas.drawArc(rect, -90, (float) (360 * progress), false, arc);
	}
}
