/*
 * A dialog whose only content is an ImageView that keeps its bitmap's proportions; a touch outside
 * closes it. init runs ImageCache.get on a new thread and posts the bitmap to the main thread,
 * because views may only be changed there. A null bitmap leaves the view empty.
 */
package com.renlaria.android.ui;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import com.renlaria.android.ImageCache;

/** Shows the image of a gif document. */
public class GifDialog extends Dialog {

	private final ImageView image;

	public GifDialog(Context context) {
		super(context);
		image = new ImageView(context);
		image.setAdjustViewBounds(true);
		setContentView(image);
		setCanceledOnTouchOutside(true);
	}

	public void init(final String url) {
		new Thread(new Runnable() {
			public void run() {
				final Bitmap bmp = ImageCache.get(url);
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					public void run() {
						if (bmp != null)
							image.setImageBitmap(bmp);
					}
				});
			}
		}).start();
	}
}
