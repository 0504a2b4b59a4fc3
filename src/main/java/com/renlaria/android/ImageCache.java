package com.renlaria.android;

import android.graphics.Bitmap;

public class ImageCache {

	public static Bitmap get(String url) {
		return me.grishka.appkit.imageloader.ImageCache.getInstance(VKApplication.context).get(url);
	}
}
