// Stands in for AppKit's image cache (me.grishka.appkit.imageloader): not served by any registry. Hands on to the app's ImageCache.
package me.grishka.appkit.imageloader;

import android.content.Context;
import android.graphics.Bitmap;

public class ImageCache {

	private static ImageCache instance;

	public static synchronized ImageCache getInstance(Context context) {
		if (instance == null)
			instance = new ImageCache();
		return instance;
	}

	public Bitmap get(String url) {
		return com.renlaria.android.ImageCache.get(url);
	}
}
