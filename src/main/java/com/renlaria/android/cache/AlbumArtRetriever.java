/*
 * Builds cover image URLs of the form server/img/audio_oid_aid.png and reads them through
 * ImageCache, either synchronously from the cache or on a new thread with a callback.
 */
package com.renlaria.android.cache;

import android.graphics.Bitmap;

import com.renlaria.android.ImageCache;
import com.renlaria.android.api.APIUtils;

public class AlbumArtRetriever {

	public interface ImageLoadCallback {
		void onImageLoaded(Bitmap bmp, int oid, int aid);

		void notAvailable(int oid, int aid);
	}

	/**
	 * The parameters are aid then oid, but the URL puts oid first, so aid 7 and oid 3 give
	 * .../img/audio_3_7.png. A failing getServer gives null.
	 */
	static String getCoverURL(int aid, int oid) {
		try {
			return APIUtils.getServer() + "/img/audio_" + oid + "_" + aid + ".png";
		} catch (Exception x) {
			return null;
		}
	}

	public static Bitmap getCoverImage(int aid, int oid, int size) {
		String url = getCoverURL(aid, oid);
		// Returns null unless the image is already cached. A positive size scales it to a
		// size-by-size square; otherwise it is returned as stored.
		if (!ImageCache.isInCache(url))
			return null;
		Bitmap bmp = ImageCache.get(url);
		if (bmp == null || size <= 0)
			return bmp;
		return Bitmap.createScaledBitmap(bmp, size, size, true);
	}

	public static void loadCoverImage(final int aid, final int oid, final ImageLoadCallback callback) {
		// The callback is invoked on this new thread, not on the main thread.
		new Thread(new Runnable() {
			@Override
			public void run() {
				Bitmap bmp = ImageCache.get(getCoverURL(aid, oid));
				if (bmp != null)
					callback.onImageLoaded(bmp, oid, aid);
				else
					callback.notAvailable(oid, aid);
			}
		}).start();
	}
}
