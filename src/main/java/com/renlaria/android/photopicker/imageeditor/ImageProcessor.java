/*
 * Turns an ImageEntry and its StyleEntry into a new bitmap. ImageLoader supplies the full or the
 * thumbnail source, a rotated copy is made when needed, and the crop region is drawn into a fresh
 * ARGB bitmap through one combined ColorMatrix before any caption text. Filters are referred to by
 * their position in the filters array.
 */
package com.renlaria.android.photopicker.imageeditor;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;

import com.renlaria.android.photopicker.R;
import com.renlaria.android.photopicker.model.ImageEntry;
import com.renlaria.android.photopicker.model.StyleEntry;
import com.renlaria.android.photopicker.utils.ImageLoader;

/**
 * Draws an image with its StyleEntry: rotation, then crop, then enhance and filter, then text.
 */
public class ImageProcessor {

    /**
     * StyleEntry.filterId indexes this array, and applyStyleSync skips entry 0, the identity
     * matrix. Inserting or reordering entries therefore changes which filter stored styles point
     * to.
     */
    public static final Filter[] filters = {
            new Filter(R.string.filter_original, R.drawable.filter_preview_original, new ColorMatrix()),
            new Filter(R.string.filter_bw, R.drawable.filter_preview_bw, saturation(0f)),
            new Filter(R.string.filter_sepia, R.drawable.filter_preview_sepia, new ColorMatrix(new float[]{
                    0.393f, 0.769f, 0.189f, 0, 0,
                    0.349f, 0.686f, 0.168f, 0, 0,
                    0.272f, 0.534f, 0.131f, 0, 0,
                    0, 0, 0, 1, 0})),
            new Filter(R.string.filter_warm, R.drawable.filter_preview_warm, scale(1.15f, 1.0f, 0.8f)),
            new Filter(R.string.filter_cold, R.drawable.filter_preview_cold, scale(0.85f, 1.0f, 1.2f)),
    };

    private static ColorMatrix saturation(float value) {
        ColorMatrix m = new ColorMatrix();
        m.setSaturation(value);
        return m;
    }

    private static ColorMatrix scale(float r, float g, float b) {
        ColorMatrix m = new ColorMatrix();
        m.setScale(r, g, b, 1f);
        return m;
    }

    /**
     * Runs on the calling thread and decodes from storage, so it blocks. With no style, or none of
     * its edits set, the decoded bitmap is returned as is. Otherwise the decoded and rotated
     * bitmaps are recycled, and only the new result belongs to the caller. Returns null when
     * decoding fails.
     */
    public static Bitmap applyStyleSync(ImageEntry entry, boolean full) {
        Bitmap source = full ? ImageLoader.getDisplayImage(entry) : ImageLoader.getThumbnailImage(entry);
        StyleEntry style = entry.getStyleEntry();
        if (source == null || style == null || !style.isStyled()) {
            return source;
        }
        Bitmap bitmap = source;
        if (style.isRotate()) {
            Matrix matrix = new Matrix();
            matrix.postRotate(style.rotation);
            bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        }
        int x = 0, y = 0, w = bitmap.getWidth(), h = bitmap.getHeight();
        // Crop fractions apply to the rotated size and are clamped so the region stays inside and
        // is at least 1 px. Example: a 1000x800 bitmap with crop (0.1, 0.2, 0.6, 0.7) gives x=100,
        // y=160, w=500, h=400.
        if (style.isCrop()) {
            RectF c = style.crop;
            x = Math.round(c.left * bitmap.getWidth());
            y = Math.round(c.top * bitmap.getHeight());
            w = Math.max(1, Math.min(bitmap.getWidth() - x, Math.round(c.width() * bitmap.getWidth())));
            h = Math.max(1, Math.min(bitmap.getHeight() - y, Math.round(c.height() * bitmap.getHeight())));
        }
        Bitmap result = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        ColorMatrix colors = new ColorMatrix();
        if (style.isEnhanced()) {
            // Contrast 1.2 with an offset of -25.5 on each colour channel; alpha is unchanged.
            float contrast = 1.2f, shift = -0.1f * 255;
            colors.set(new float[]{
                    contrast, 0, 0, 0, shift,
                    0, contrast, 0, 0, shift,
                    0, 0, contrast, 0, shift,
                    0, 0, 0, 1, 0});
            // postConcat applies the saturation boost after the contrast step, and the filter
            // below comes after both.
            colors.postConcat(saturation(1.2f));
        }
        // Out-of-range ids draw without a filter instead of throwing.
        if (style.filterId > 0 && style.filterId < filters.length) {
            colors.postConcat(filters[style.filterId].colorMatrix);
        }
        Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
        paint.setColorFilter(new ColorMatrixColorFilter(colors));
        // Drawing at (-x, -y) puts the crop's top-left corner at the origin, and the w by h canvas
        // clips the rest.
        canvas.drawBitmap(bitmap, -x, -y, paint);
        if (style.isText()) {
            Paint text = new Paint(Paint.ANTI_ALIAS_FLAG);
            text.setColor(0xffffffff);
            // Text is a tenth of the height and at least 12 px. For h=400 it is 40 px, centred
            // horizontally, with its baseline at 400 - 33.3 = 366.7.
            text.setTextSize(Math.max(12, h / 10));
            text.setTextAlign(Paint.Align.CENTER);
            text.setShadowLayer(3, 0, 0, 0xff000000);
            canvas.drawText(style.text, w / 2f, h - h / 12f, text);
        }
        // The rotated copy is recycled only when it differs from the source, so the source is
        // never recycled twice.
        if (bitmap != source) {
            bitmap.recycle();
        }
        source.recycle();
        return result;
    }
}
