/*
 * A lazily created, process-wide holder for the picker's shared services. It keeps the album
 * store, a single-thread camera executor, a two-thread disk executor and the bitmap cache. init
 * must run before code that relies on AppContext.
 */
package com.renlaria.android.photopicker.controller;

import android.app.Activity;

import com.renlaria.android.photopicker.core.AppContext;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class MainController {
    private static MainController instance;

    private final MediaStoreController mediaStoreController = new MediaStoreController();
    private final ExecutorService cameraExecutorService = Executors.newSingleThreadExecutor();
    private final ExecutorService diskExecutorService = Executors.newFixedThreadPool(2);
    /**
     * The cache budget is one eighth of the maximum heap, capped at 32 MiB. A 128 MiB heap gives
     * 16 MiB; a 512 MiB heap gives 32 MiB.
     */
    private final ImageCache imageCache = new ImageCache((int) Math.min(Runtime.getRuntime().maxMemory() / 8, 32 * 1024 * 1024));

    /**
     * Synchronized so that concurrent first calls still create one instance.
     */
    public static synchronized MainController getInstance() {
        if (instance == null) {
            instance = new MainController();
        }
        return instance;
    }

    public void init(Activity activity) {
        AppContext.setAppContext(activity);
    }

    public MediaStoreController getMediaStoreController() {
        return mediaStoreController;
    }

    public ExecutorService getCameraExecutorService() {
        return cameraExecutorService;
    }

    public ExecutorService getDiskExecutorService() {
        return diskExecutorService;
    }

    public ImageCache getImageCache() {
        return imageCache;
    }
}
