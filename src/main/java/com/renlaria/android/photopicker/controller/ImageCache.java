/*
 * An LRU cache of decoded bitmaps, bounded by their total byte count. Keys combine image id,
 * full-size flag and an optional style. get drops bitmaps that were recycled elsewhere.
 */
package com.renlaria.android.photopicker.controller;

import android.graphics.Bitmap;
import android.util.LruCache;

/**
 * Decoded images of the picker, bounded by their size in bytes.
 */
public class ImageCache {
    private final LruCache<ImageCacheKey, Bitmap> cache;

    public ImageCache(int maxBytes) {
        cache = new LruCache<ImageCacheKey, Bitmap>(maxBytes) {
            @Override
            protected int sizeOf(ImageCacheKey key, Bitmap value) {
                // Each entry counts its bitmap's byte size against maxBytes; the least recently
                // used entries are evicted when the sum goes over.
                return value.getByteCount();
            }
        };
    }

    public Bitmap get(ImageCacheKey key) {
        Bitmap bitmap = cache.get(key);
        // A recycled bitmap is removed and reported as missing, so the caller decodes it again.
        if (bitmap != null && bitmap.isRecycled()) {
            cache.remove(key);
            return null;
        }
        return bitmap;
    }

    public void put(ImageCacheKey key, Bitmap bitmap) {
        cache.put(key, bitmap);
    }

    public static class ImageCacheKey {
        private final long imageId;
        private final boolean fullSize;
        private final String style;

        public ImageCacheKey(long imageId, boolean fullSize, String style) {
            this.imageId = imageId;
            this.fullSize = fullSize;
            this.style = style;
        }

        public boolean isStyled() {
            return style != null;
        }

        @Override
        public boolean equals(Object o) {
            if (!(o instanceof ImageCacheKey)) {
                return false;
            }
            ImageCacheKey k = (ImageCacheKey) o;
            // A null style matches only another null style, so styled and unstyled versions of one
            // image are cached apart.
            return k.imageId == imageId && k.fullSize == fullSize && (style == null ? k.style == null : style.equals(k.style));
        }

        @Override
        public int hashCode() {
            // Stays consistent with equals. Example: id 5, full size, no style gives 5*31+1 = 156.
            return (int) (imageId ^ (imageId >>> 32)) * 31 + (fullSize ? 1 : 0) + (style == null ? 0 : style.hashCode() * 7);
        }
    }
}
