/*
 * Keeps the file for the pending camera shot in static state between calls. launchCamera creates
 * the file and starts the capture; afterwards the result is either scanned into the gallery with
 * addImageToGallery or removed with deleteImage. Only one shot is tracked, and a new launch
 * replaces the file reference. Every method that needs a Context relies on AppContext having been
 * set.
 */
package com.renlaria.android.photopicker.utils;

import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;

import com.renlaria.android.photopicker.core.AppContext;
import com.renlaria.android.photopicker.core.Logger;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Takes a photo with the device's camera app into a file of this app, handed over through the
 * FileProvider.
 */
public class CameraUtils {
    private static final String TAG = "CameraUtils";
    /**
     * Must match the authority of the FileProvider the app declares, or getUriForFile fails.
     */
    private static final String AUTHORITY = "com.renlaria.android.photopicker.files";

    private static File currentPhotoFile;

    public static boolean getDeviceHasCamera() {
        Context context = AppContext.getAppContext();
        // Returns false when the application context has not been set yet.
        return context != null && context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_ANY);
    }

    public static void launchCamera(Fragment fragment) {
        Context context = AppContext.getAppContext();
        try {
            File dir = new File(context.getExternalFilesDir(null), "Pictures");
            dir.mkdirs();
            // The name carries the time to the second; the US locale keeps the digits ASCII.
            currentPhotoFile = new File(dir, "IMG_" + new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date()) + ".jpg");
            // FileProvider throws if the file lies outside the paths configured for this
            // authority; that failure lands in the catch below.
            Uri uri = FileProvider.getUriForFile(context, AUTHORITY, currentPhotoFile);
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
            // Lets the camera app write the photo into the content Uri it is given.
            intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
            // The result comes back to this fragment's onActivityResult with request code 100.
            fragment.startActivityForResult(intent, 100);
        } catch (Exception e) {
            // Any failure, including no camera app or no context, is logged and leaves no pending
            // file.
            Logger.e(TAG, "", e);
            currentPhotoFile = null;
        }
    }

    public static File getCurrentPhotoFile() {
        return currentPhotoFile;
    }

    public static void deleteImage() {
        if (currentPhotoFile != null) {
            currentPhotoFile.delete();
            // Clears the reference after deleting, so a repeated call does nothing.
            currentPhotoFile = null;
        }
    }

    public static void addImageToGallery() {
        if (currentPhotoFile != null) {
            // Asks the media scanner to index the JPEG, asynchronously and with no callback; the
            // file reference stays set.
            MediaScannerConnection.scanFile(AppContext.getAppContext(), new String[]{currentPhotoFile.getAbsolutePath()},
                    new String[]{"image/jpeg"}, null);
        }
    }
}
