/*
 * Draws one bitmap centered in its bounds, scaled down to fit but never enlarged. After `start()`
 * it animates in 1500 ms cycles: a vertical divider sweeps across the first 38% of the image, and
 * the image is drawn in two clipped parts on either side of it. `draw` requests another frame each
 * time, so the animation runs until `stop()`, after which `draw` renders nothing.
 */
package com.renlaria.android.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.animation.Interpolator;

/**
 * Typing indicator implementation with Drawable
 * Can fill in the whole space area
 */
public class TypingDrawable extends Drawable {
    private static final float DIVIDER = 0.38f;
    private static final float DURATION = 1500.0f;
    private final Paint mPaint = new Paint(Paint.FILTER_BITMAP_FLAG | Paint.DITHER_FLAG);
    private final Bitmap mBitmap;
    private final Rect mBounds = new Rect();
    private final float mBitmapRatio;
    private boolean mAnimating = false;
    private long mStartTime = 0;
    private static final Interpolator INTERPOLATOR = new Interpolator() {

        @Override
        public float getInterpolation(float input) {
            // Reaches 1 at two-thirds of the cycle, so the sweep lasts 1000 ms and then holds for
            // 500 ms.
            return Math.min(input * 1.5f, 1.0f);
        }
    };

    /**
     * @param typingImage Drawable resource of the picture to be fill in the space area
     */
    public TypingDrawable(Context context, int typingImage) {
        mBitmap = ((BitmapDrawable) context.getResources().getDrawable(typingImage)).getBitmap();
        mBitmapRatio = (float) mBitmap.getWidth() / mBitmap.getHeight();
    }

    @Override
    protected void onBoundsChange(Rect bounds) {
        super.onBoundsChange(bounds);
        // Example: bounds 200×50 (ratio 4) with a 100×50 bitmap (ratio 2) take the fit-height
        // branch. `newHeight` = min(50, 50) = 50 and `newWidth` = 100, giving dx 50 and dy 0.
        final float rectRatio = (float) bounds.width() / bounds.height();
        final float newWidth;
        final float newHeight;
        // Fit width or fit height:
        if (mBitmapRatio > rectRatio) {
            // Fit width
            final float scaleFactor = (float) bounds.width() / mBitmap.getWidth();
            // No image scaling:
            newWidth = Math.min(mBitmap.getWidth() * scaleFactor, mBitmap.getWidth());
            newHeight = newWidth / mBitmapRatio;
        } else {
            // Fit height
            final float scaleFactor = (float) bounds.height() / mBitmap.getHeight();
            // No image scaling:
            newHeight = Math.min(mBitmap.getHeight() * scaleFactor, mBitmap.getHeight());
            newWidth = newHeight * mBitmapRatio;
        }

        final int dx = (int) ((bounds.width() - newWidth)) >> 1;
        final int dy = (int) ((bounds.height() - newHeight)) >> 1;
        // We need center X & Y:
        mBounds.set(bounds.left + dx, bounds.top + dy, bounds.right - dx, bounds.bottom - dy);
        invalidateSelf();
    }

    @Override
    public void draw(Canvas canvas) {
        if (!mAnimating) {
            return;
        }
        // At 500 ms, `percent` is 1/3, the interpolated value is 0.5, and dx is 0.19 of the drawn
        // width.
        final int currentTime = (int) ((System.currentTimeMillis() - mStartTime) % DURATION);
        final float percent = (currentTime / DURATION);
        final float interpolatedPercent = INTERPOLATOR.getInterpolation(percent);
        final float dividerPosition = mBounds.width() * DIVIDER;
        final float dx = dividerPosition * interpolatedPercent;
        // Part 1
        int save = canvas.save();
        // The left part shows the image unshifted up to the divider.
        canvas.clipRect(mBounds.left, mBounds.top, mBounds.left + dx, mBounds.bottom);
        canvas.drawBitmap(mBitmap, null, mBounds, mPaint);
        canvas.restoreToCount(save);
        // Part 2
        save = canvas.save();
        canvas.clipRect(mBounds.left + dx, mBounds.top, mBounds.right, mBounds.bottom);
        // The right part is the same image shifted left by the distance the divider has left to
        // travel, so at the end of the sweep both parts line up.
        canvas.translate(dx - dividerPosition, 0.0f);
        canvas.drawBitmap(mBitmap, null, mBounds, mPaint);
        canvas.restoreToCount(save);
        // Redraw next frame:
        invalidateSelf();
    }

    /**
     * Alpha and color filters are ignored, and opacity is reported as unknown.
     */
    @Override
    public void setAlpha(int alpha) {
    }

    @Override
    public void setColorFilter(ColorFilter cf) {
    }

    @Override
    public int getOpacity() {
        return PixelFormat.UNKNOWN;
    }

    public void start() {
        if (!mAnimating) {
            mAnimating = true;
            mStartTime = System.currentTimeMillis();
            invalidateSelf();
        }
    }

    public void stop() {
        if (mAnimating) {
            mAnimating = false;
            // Resetting the start time means the next `start()` begins the cycle from zero.
            mStartTime = 0;
        }
    }
}
