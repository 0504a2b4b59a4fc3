// Stands in for AppKit's view image loader (me.grishka.appkit.imageloader): not served by any registry. Hands on to the app's ImageCache.
package me.grishka.appkit.imageloader;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

public class ViewImageLoader {

	public static void load(final ImageView view, Drawable placeholder, final String url) {
		view.setTag(url);
		Bitmap cached = com.renlaria.android.ImageCache.getFromMemory(url);
		if (cached != null) {
			view.setImageBitmap(cached);
			return;
		}
		view.setImageDrawable(placeholder);
		if (url == null)
			return;
		new Thread(new Runnable() {
			public void run() {
				final Bitmap bmp = com.renlaria.android.ImageCache.get(url);
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					public void run() {
						if (bmp != null && url.equals(view.getTag()))
							view.setImageBitmap(bmp);
					}
				});
			}
		}).start();
	}
}
