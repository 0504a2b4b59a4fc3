/*
 * createTextureView always replaces any earlier texture view, and configure has no effect until
 * one exists, so it must be called after createTextureView. destroyTextureView can be called from
 * any thread, because it clears the field at once and removes the view on the main thread.
 */
package com.renlaria.android.photopicker.view;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Looper;
import android.view.TextureView;
import android.widget.FrameLayout;

/**
 * The camera tile of the grid: a square frame holding the preview's TextureView.
 */
public class TextureViewCameraPreview extends FrameLayout {
    /**
     * One main-thread handler shared by all instances, used only for removals posted from other
     * threads.
     */
    private static final Handler handler = new Handler(Looper.getMainLooper());

    private TextureView textureView;

    public TextureViewCameraPreview(Context context) {
        super(context);
        setBackgroundColor(0xff000000);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Passes the width spec as the height spec, so the tile is always as tall as it is wide.
        super.onMeasure(widthMeasureSpec, widthMeasureSpec);
    }

    public void createTextureView() {
        destroyTextureView();
        textureView = new TextureView(getContext());
        addView(textureView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public TextureView getTextureView() {
        return textureView;
    }

    /**
     * May be called off the main thread; the view is then removed on it.
     */
    public void destroyTextureView() {
        final TextureView view = textureView;
        // Cleared before the possibly deferred removal, so getTextureView returns null at once.
        textureView = null;
        if (view == null) {
            return;
        }
        if (Looper.myLooper() == Looper.getMainLooper()) {
            removeView(view);
        } else {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    removeView(view);
                }
            });
        }
    }

    /**
     * Turns the preview of previewWidth x previewHeight by rotation degrees and scales it to fill
     * the view of viewWidth x viewHeight, centred.
     */
    public void configure(int viewWidth, int viewHeight, int previewWidth, int previewHeight, int rotation) {
        // Zero view sizes would leave nothing to map onto, so the call returns.
        if (textureView == null || viewWidth == 0 || viewHeight == 0) {
            return;
        }
        // For 90 or 270 degrees the buffer's width and height are swapped to match the turned
        // picture.
        boolean turned = rotation % 180 != 0;
        float bw = turned ? previewHeight : previewWidth;
        float bh = turned ? previewWidth : previewHeight;
        RectF view = new RectF(0, 0, viewWidth, viewHeight);
        RectF buffer = new RectF(0, 0, bw, bh);
        buffer.offset(view.centerX() - buffer.centerX(), view.centerY() - buffer.centerY());
        Matrix matrix = new Matrix();
        // Maps the view rect onto the centred buffer rect; the extra scale below uses the larger
        // ratio, so the picture covers the view and spills over on one axis. E.g. a 400x400 view
        // with 640x480 at 90 degrees gives a 480x640 buffer and a scale of max(400/480, 400/640) =
        // 0.833.
        matrix.setRectToRect(view, buffer, Matrix.ScaleToFit.FILL);
        float scale = Math.max(viewWidth / bw, viewHeight / bh);
        matrix.postScale(scale, scale, view.centerX(), view.centerY());
        matrix.postRotate(rotation, view.centerX(), view.centerY());
        textureView.setTransform(matrix);
    }
}
