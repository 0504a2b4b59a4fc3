/*
 * Decodes an ImageEntry's image in two passes. The first pass reads only the size; the second
 * decodes with a power-of-two sample size chosen against a target side. The result is then rotated
 * by the entry's orientation. Display images target the longer screen side and thumbnails a third
 * of the screen width. setOrientationByPath fills in the orientation from a file's EXIF data.
 */
package com.renlaria.android.photopicker.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;

import com.renlaria.android.photopicker.core.AppContext;
import com.renlaria.android.photopicker.core.Logger;
import com.renlaria.android.photopicker.model.ImageEntry;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Decodes images of the media store or of files, scaled down to the size they are shown at and
 * turned upright by their orientation.
 */
public class ImageLoader {
    private static final String TAG = "ImageLoader";

    public static Bitmap getDisplayImage(ImageEntry entry) {
        return decode(entry, Math.max(PhotoPickerUtils.getScreenWidth(), PhotoPickerUtils.getScreenHeight()));
    }

    public static Bitmap getThumbnailImage(ImageEntry entry) {
        return decode(entry, Math.max(1, PhotoPickerUtils.getScreenWidth() / 3));
    }

    /**
     * Maps EXIF rotations to 90, 180 or 270 degrees; flips, transposes and a missing tag give 0.
     * On a read error the orientation is left as it was.
     */
    public static void setOrientationByPath(ImageEntry entry, File file) {
        try {
            ExifInterface exif = new ExifInterface(file.getAbsolutePath());
            switch (exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    entry.setOrientation(90);
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    entry.setOrientation(180);
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    entry.setOrientation(270);
                    break;
                default:
                    entry.setOrientation(0);
            }
        } catch (IOException e) {
            Logger.e(TAG, "", e);
        }
    }

    /**
     * file Uris are read from their path directly; every other scheme goes through the content
     * resolver.
     */
    private static InputStream open(Uri uri) throws IOException {
        if ("file".equals(uri.getScheme())) {
            return new FileInputStream(uri.getPath());
        }
        return AppContext.getAppContext().getContentResolver().openInputStream(uri);
    }

    private static Bitmap decode(ImageEntry entry, int maxSide) {
        InputStream in = null;
        try {
            BitmapFactory.Options bounds = new BitmapFactory.Options();
            bounds.inJustDecodeBounds = true;
            in = open(entry.getUri());
            // Reads only the dimensions. This consumes the stream, so a fresh one is opened for
            // the real decode.
            BitmapFactory.decodeStream(in, null, bounds);
            in.close();
            // Zero or negative dimensions mean the data could not be parsed as an image.
            if (bounds.outWidth <= 0 || bounds.outHeight <= 0) {
                return null;
            }
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inSampleSize = 1;
            // Doubles the sample size while half the longest side at that size still reaches
            // maxSide, so whenever it doubles, the decoded longest side stays at least maxSide.
            // For 4000x3000 and maxSide 1920: 4000/2=2000 passes and 4000/4=1000 fails, so
            // inSampleSize=2 and about 2000x1500 is decoded. With maxSide 360 it stops at 8,
            // giving about 500x375.
            while (Math.max(bounds.outWidth, bounds.outHeight) / (options.inSampleSize * 2) >= maxSide) {
                options.inSampleSize *= 2;
            }
            in = open(entry.getUri());
            Bitmap bitmap = BitmapFactory.decodeStream(in, null, options);
            // Orientations that are multiples of 360 need no rotation.
            if (bitmap == null || entry.getOrientation() % 360 == 0) {
                return bitmap;
            }
            Matrix matrix = new Matrix();
            matrix.postRotate(entry.getOrientation());
            Bitmap rotated = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
            // createBitmap can return the same bitmap, which must not be recycled in that case.
            if (rotated != bitmap) {
                bitmap.recycle();
            }
            return rotated;
        } catch (Exception e) {
            // Any failure, such as a missing file or a permission error, is logged and reported as
            // null.
            Logger.e(TAG, "", e);
            return null;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                }
            }
        }
    }
}
