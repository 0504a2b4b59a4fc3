/*
 * Builds the picker's album list from a media store query run on the controller's disk executor,
 * then delivers it on the main thread. Delivery sets the media store controller's albums before
 * firing the event, so listeners of that event find the new list already in place.
 */
package com.renlaria.android.photopicker.utils;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;

import com.renlaria.android.R;
import com.renlaria.android.photopicker.controller.MainController;
import com.renlaria.android.photopicker.core.AppContext;
import com.renlaria.android.photopicker.core.Logger;
import com.renlaria.android.photopicker.events.NotificationCenter;
import com.renlaria.android.photopicker.model.AlbumEntry;
import com.renlaria.android.photopicker.model.ImageEntry;

import java.util.ArrayList;

public class MediaStoreUtils {
    private static final String TAG = "MediaStoreUtils";
    /**
     * Main-looper handler that carries the result back to the UI thread.
     */
    private static final Handler handler = new Handler(Looper.getMainLooper());

    /**
     * Reads the images of the media store on the disk executor, newest first, into the "All
     * photos" bucket (id -1) and one bucket per folder, then hands them to the controller and
     * fires event 7 on the main thread.
     */
    public static void loadAlbums() {
        // Read on the calling thread before the task is queued; the task uses this captured
        // context.
        final Context context = AppContext.getAppContext();
        MainController.getInstance().getDiskExecutorService().submit(new Runnable() {
            @Override
            public void run() {
                final ArrayList<AlbumEntry> albums = new ArrayList<AlbumEntry>();
                AlbumEntry allPhotos = null;
                Cursor cursor = null;
                try {
                    String[] projection = {MediaStore.Images.Media._ID, MediaStore.Images.Media.BUCKET_ID,
                            MediaStore.Images.Media.BUCKET_DISPLAY_NAME, MediaStore.Images.Media.ORIENTATION,
                            MediaStore.Images.Media.DATE_TAKEN};
                    // Cursor columns are read by index below, so their order must stay that of
                    // this projection.
                    cursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection,
                            null, null, MediaStore.Images.Media.DATE_TAKEN + " DESC");
                    while (cursor != null && cursor.moveToNext()) {
                        long id = cursor.getLong(0);
                        int bucketId = cursor.getInt(1);
                        String bucketName = cursor.getString(2);
                        ImageEntry image = new ImageEntry(id, ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, id),
                                cursor.getInt(3), cursor.getLong(4));
                        // The first row, which is the newest image, creates the all-photos album
                        // and becomes its preview. With no rows the list stays empty.
                        if (allPhotos == null) {
                            allPhotos = new AlbumEntry(-1, context.getString(R.string.all_photos), image);
                            albums.add(allPhotos);
                        }
                        allPhotos.addImage(image);
                        AlbumEntry bucket = null;
                        // A linear search over the albums built so far. The album != allPhotos
                        // check keeps a folder whose bucket id is -1 from merging into the
                        // all-photos album.
                        for (AlbumEntry album : albums) {
                            if (album.getId() == bucketId && album != allPhotos) {
                                bucket = album;
                                break;
                            }
                        }
                        if (bucket == null) {
                            // A folder's first row, and so its newest image, becomes its preview;
                            // albums therefore appear in the order of their newest image.
                            bucket = new AlbumEntry(bucketId, bucketName, image);
                            // Only a folder named exactly Camera is flagged.
                            bucket.setCameraBucket("Camera".equals(bucketName));
                            albums.add(bucket);
                        }
                        bucket.addImage(image);
                    }
                } catch (Exception e) {
                    // A failure is logged, and the albums read up to that point are still
                    // delivered.
                    Logger.e(TAG, "", e);
                } finally {
                    if (cursor != null) {
                        cursor.close();
                    }
                }
                // Posted even when the query failed or returned nothing, so listeners always hear
                // back.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        MainController.getInstance().getMediaStoreController().setAlbumEntries(albums);
                        NotificationCenter.getInstance().fireEvent(7);
                    }
                });
            }
        });
    }
}
