// Stands in for AppKit's image cache (me.grishka.appkit.imageloader): not served by any registry.
package me.grishka.appkit.imageloader;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.LruCache;

import java.io.InputStream;
import java.net.URL;

public class ImageCache {

	private static ImageCache instance;
	private final LruCache<String, Bitmap> cache = new LruCache<>(50);

	public static synchronized ImageCache getInstance(Context context) {
		if (instance == null)
			instance = new ImageCache();
		return instance;
	}

	public Bitmap get(String url) {
		if (url == null)
			return null;
		Bitmap bmp = cache.get(url);
		if (bmp != null)
			return bmp;
		try (InputStream in = new URL(url).openStream()) {
			bmp = BitmapFactory.decodeStream(in);
		} catch (Exception x) {
			return null;
		}
		if (bmp != null)
			cache.put(url, bmp);
		return bmp;
	}
}
