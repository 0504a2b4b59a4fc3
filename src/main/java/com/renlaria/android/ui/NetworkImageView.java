/*
 * An ImageView that fetches its bitmap by URL on a background thread and shows it, cropped to
 * fill, on the main thread. It draws an optional overlay drawable over the picture across the
 * whole view, and keeps that overlay's state in step with the view's pressed and focused state.
 */
package com.renlaria.android.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import com.renlaria.android.ImageCache;

/** An image view that loads its picture from a URL and draws an overlay drawable over it. */
public class NetworkImageView extends ImageView {

	private Drawable overlay;
	private String url;

	public NetworkImageView(Context context) {
		super(context);
		setScaleType(ScaleType.CENTER_CROP);
	}

	public void setOverlay(int res) {
		overlay = getResources().getDrawable(res);
		overlay.setCallback(this);
		invalidate();
	}

	/**
	 * Stores the URL first so a result from an earlier call can be told apart. A null URL starts
	 * no fetch, but it still makes any pending result stale.
	 */
	public void load(final String url) {
		this.url = url;
		if (url == null)
			return;
		new Thread(new Runnable() {
			public void run() {
				// Runs on the new thread, because ImageCache.get may block while it downloads.
				final Bitmap bmp = ImageCache.get(url);
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					public void run() {
						// Drops a failed fetch, and drops a result when load was called again with
						// another URL meanwhile, so a recycled view never shows an old picture.
						if (bmp != null && url.equals(NetworkImageView.this.url))
							setImageBitmap(bmp);
					}
				});
			}
		}).start();
	}

	@Override
	protected void drawableStateChanged() {
		super.drawableStateChanged();
		if (overlay != null && overlay.isStateful())
			overlay.setState(getDrawableState());
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (overlay != null) {
			overlay.setBounds(0, 0, getWidth(), getHeight());
			overlay.draw(canvas);
		}
	}
}
