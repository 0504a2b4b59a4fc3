/*
 * One image known to the picker: its id, content or file Uri, orientation in degrees, date taken,
 * a corrupted flag and optional edits. It builds ImageCache keys that include the edits,
 * serialises itself to JSON, and compares by id alone.
 */
package com.renlaria.android.photopicker.model;

import android.net.Uri;

import com.renlaria.android.photopicker.controller.ImageCache;

import org.json.JSONException;
import org.json.JSONObject;

public class ImageEntry {
    /**
     * Shared counter for getTempId; it is only decremented, so the ids handed out are -1, -2, -3
     * and so on.
     */
    private static long lastTempId = 0;

    private final long id;
    private final Uri uri;
    private int orientation;
    private final long dateTaken;
    private boolean corrupted;
    private StyleEntry styleEntry;

    public ImageEntry(long id, Uri uri, int orientation, long dateTaken) {
        this.id = id;
        this.uri = uri;
        this.orientation = orientation;
        this.dateTaken = dateTaken;
    }

    /**
     * Ids for images not yet in the media store, below every media store id.
     */
    public static synchronized long getTempId() {
        return --lastTempId;
    }

    public long getId() {
        return id;
    }

    public Uri getUri() {
        return uri;
    }

    public int getOrientation() {
        return orientation;
    }

    public void setOrientation(int orientation) {
        this.orientation = orientation;
    }

    public boolean isCorrupted() {
        return corrupted;
    }

    public void setCorrupted(boolean corrupted) {
        this.corrupted = corrupted;
    }

    public StyleEntry getStyleEntry() {
        return styleEntry;
    }

    /**
     * Creates the StyleEntry on first use so editing code can set its fields directly;
     * getStyleEntry on its own can return null.
     */
    public StyleEntry getOrCreateStyleEntry() {
        if (styleEntry == null) {
            styleEntry = new StyleEntry();
        }
        return styleEntry;
    }

    /**
     * The key includes the style, so a thumbnail of an edited image is cached apart from the plain
     * one and from other edits.
     */
    public ImageCache.ImageCacheKey getThumbnailImageKey() {
        return new ImageCache.ImageCacheKey(id, false, styleKey());
    }

    public ImageCache.ImageCacheKey getDisplayImageKey() {
        return new ImageCache.ImageCacheKey(id, true, styleKey());
    }

    private String styleKey() {
        // Images with an empty style and images that were never edited both give null, so they
        // share one cache key.
        return styleEntry != null && styleEntry.isStyled() ? styleEntry.getKey() : null;
    }

    /**
     * One JSON object: id, uri, orientation, date and, for an edited image, its style.
     */
    public String serializeToString() {
        try {
            JSONObject o = new JSONObject();
            o.put("id", id);
            o.put("uri", uri.toString());
            o.put("orientation", orientation);
            o.put("date", dateTaken);
            // Style is written only when some edit is set. Filter, rotation and enhanced are then
            // always included, text only if it is non-empty, and crop as a "left,top,right,bottom"
            // string of fractions.
            if (styleEntry != null && styleEntry.isStyled()) {
                JSONObject s = new JSONObject();
                s.put("filter", styleEntry.filterId);
                s.put("rotation", styleEntry.rotation);
                s.put("enhanced", styleEntry.enhanced);
                if (styleEntry.isText()) {
                    s.put("text", styleEntry.text);
                }
                if (styleEntry.isCrop()) {
                    s.put("crop", styleEntry.crop.left + "," + styleEntry.crop.top + "," + styleEntry.crop.right + "," + styleEntry.crop.bottom);
                }
                o.put("style", s);
            }
            return o.toString();
        } catch (JSONException e) {
            // On a JSON error the result is the bare Uri string, not JSON.
            return uri.toString();
        }
    }

    @Override
    public boolean equals(Object o) {
        // Equality uses only the id, so entries that differ in Uri or edits are equal; hashCode
        // agrees because it hashes the same id.
        return o instanceof ImageEntry && ((ImageEntry) o).id == id;
    }

    @Override
    public int hashCode() {
        return (int) (id ^ (id >>> 32));
    }
}
