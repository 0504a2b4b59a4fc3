/*
 * Shows the images of one media-store album in a grid. The grid can be led by a live camera
 * preview tile and an albums tile, and all of them are joined in one MergeAdapter. If the
 * requested album is not yet known, the grid is built after a one-shot album-load notification.
 * The camera is opened on the camera executor and configured on the main thread, then fed into a
 * TextureView; it is released on pause or when tapped and reopened on resume. A tap on the preview
 * launches the camera, and onActivityResult adds the new photo to the camera and all-photos
 * albums, selects it and opens it. The fragment also tells the image viewer where each photo's
 * thumbnail cell sits.
 */
package com.renlaria.android.photopicker.fragment;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.ImageFormat;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.renlaria.android.AppStateTracker;
import com.renlaria.android.R;
import com.renlaria.android.photopicker.adapter.ImagePickAdapter;
import com.renlaria.android.photopicker.controller.MainController;
import com.renlaria.android.photopicker.controller.SelectionContext;
import com.renlaria.android.photopicker.core.Logger;
import com.renlaria.android.photopicker.core.MergeAdapter;
import com.renlaria.android.photopicker.events.NotificationCenter;
import com.renlaria.android.photopicker.events.NotificationListener;
import com.renlaria.android.photopicker.model.AlbumEntry;
import com.renlaria.android.photopicker.model.ImageEntry;
import com.renlaria.android.photopicker.utils.CameraUtils;
import com.renlaria.android.photopicker.utils.ImageLoader;
import com.renlaria.android.photopicker.utils.MediaStoreUtils;
import com.renlaria.android.photopicker.utils.OrientationLocker;
import com.renlaria.android.photopicker.utils.PhotoPickerUtils;
import com.renlaria.android.photopicker.view.AlbumsView;
import com.renlaria.android.photopicker.view.ImageViewer;
import com.renlaria.android.photopicker.view.TextureViewCameraPreview;
import com.renlaria.android.photopicker.view.ThumbnailImageView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ImagePickerFragment extends Fragment implements ImageViewer.PhotoViewerProvider {

    private static final String        INTENT_BUCKET_ID             = "bucket_id";
    private static final String        INTENT_SHOW_CAMERA           = "show_camera";
    private static final String        INTENT_SHOW_ALBUMS           = "show_albums";

    private static final String        TAG                          = "ImagePickFragment";

    /**
     * Bound to the main looper, so work posted from the camera and disk executors runs on the UI
     * thread.
     */
    private static final Handler       handler                      = new Handler(Looper.getMainLooper());

    /**
     * Read from the arguments in onCreate and used again in onCreateView's load listener to look
     * the album up once albums exist.
     */
    private int                        bucketId;
    private GridView                   gridView;
    private TextView                   noImages;
    /**
     * Null until the bucket is found in the media store controller; its image list backs both the
     * grid adapter and the viewer.
     */
    private AlbumEntry albumEntry;
    private ProgressBar                progressBar;
    private boolean                    showCamera;
    private boolean                    showAlbums;

    /**
     * Null until an album with at least one image is shown, which is why every caller checks it
     * first.
     */
    ImagePickAdapter imagePickAdapter;

    private Runnable                   onAlbumsClickRunnable;
    private Runnable onDoneClickCallback;

    private OrientationLocker          orientationLocker;

    private MergeAdapter               mergeAdapter;
    private TextureViewCameraPreview   cameraPreview;
    private AlbumsView albumsPickView;

    /**
     * Set on the main thread by startCameraPreviewInternal and cleared on the camera executor by
     * stopCameraPreview, so the two threads share it.
     */
    private Camera                     camera;
    /**
     * Chosen preview size, later read by configurePreview to size and rotate the texture.
     */
    private Camera.Size                cameraPreviewSize;
    private OnItemSelectedListener listener;

    /**
     * Registered under event id 2 in onResume and removed in onPause; it only redraws the grid
     * cells.
     */
    private final NotificationListener photoDeselectNotificationListener = new NotificationListener() {
        @Override
        public void onNotification(int id, int tag, Object[] args) {
            try {
                if (imagePickAdapter != null) {
                    imagePickAdapter.updateViews();
                }
            } catch (Exception e) {

            }
        }
    };

    /**
     * Registered under event id 3 in onResume and removed in onPause.
     */
    private final NotificationListener photoEditNotificationListener = new NotificationListener() {
        @Override
        public void onNotification(int id, int tag, Object[] args) {
            try {
                if (imagePickAdapter != null) {
                    imagePickAdapter.updateViews();
                }
            } catch (Exception e) {

            }
        }
    };

    /**
     * Registered under event id 1 in onResume, the same id that onPhotoSelected fires.
     */
    private final NotificationListener photoSelectNotificationListener = new NotificationListener() {
        @Override
        public void onNotification(int id, int tag, Object[] args) {
            try {
                if (imagePickAdapter != null) {
                    imagePickAdapter.updateViews();
                }
            } catch (Exception e) {

            }
        }
    };

    /**
     * Runs on the main thread after a camera capture. Missing albums are created, the photo is put
     * first and used as the preview in both albums, the grid is refreshed, and the photo is added
     * to the selection and opened alone in the viewer with no place provider.
     */
    private void addNewImageToCameraAlbum(final ImageEntry image) {
        // First, we try to obtain Camera Album. It may be missing if this is the first pic we
        // take and album was not previously created (this may be a real case, if we fresh-installed app
        // or cleared app data, so we SHOULD handle it.
        AlbumEntry cameraBucket = MainController.getInstance().getMediaStoreController().getCameraBucket();

        // If we do not have Camera Album, create one
        if (cameraBucket == null) {
            // The camera album is created with id -100 and flagged as the camera bucket so later
            // lookups through getCameraBucket find it.
            cameraBucket = new AlbumEntry(-100, "Camera", image);
            cameraBucket.setCameraBucket(true);

            MainController.getInstance().getMediaStoreController().getAlbumEntries().add(cameraBucket);
        }

        // Add image to top because its' newer
        cameraBucket.addImageToBeginning(image);
        // When showing inside album list, Camera Album should have set a preview
        cameraBucket.setBucketPreview(image);

        // Now, check if All Photos album exists
        AlbumEntry allPhotosBucket = MainController.getInstance().getMediaStoreController().getBucketById(-1);

        // All Photos album may not exist, so we create a new one if needed
        if (allPhotosBucket == null) {
            // The all-photos album is looked up and created with id -1.
            allPhotosBucket = new AlbumEntry(-1, getString(R.string.all_photos), image);

            MainController.getInstance().getMediaStoreController().getAlbumEntries().add(allPhotosBucket);
        }

        allPhotosBucket.addImageToBeginning(image);
        allPhotosBucket.setBucketPreview(image);

        // mergeAdapter must already exist here; it is created in onAlbumsLoadedInternal, which
        // runs before the camera tile can be tapped.
        mergeAdapter.notifyDataSetChanged();

        SelectionContext.getInstance().addToSelection(image);

        final Activity activity = getActivity();
        if (activity != null) {
            ImageViewer.getInstance().openPhoto(activity, new ArrayList<ImageEntry>() {{ add(image); }}, 0, null);
        }
    }

    // Configures provided TextureViewCameraPreview. Sets surface width, height and rotation
    // before the next draw, optionally with a delay.
    private void configurePreview(boolean delay) {
        // With no preview view there is nothing to size, so the call does nothing.
        if (cameraPreview != null) {
            cameraPreview.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                @Override
                public boolean onPreDraw() {

                    // The listener removes itself at once, so each configurePreview call sets up
                    // at most one configure pass.
                    cameraPreview.getViewTreeObserver().removeOnPreDrawListener(this);

                    // A delay of 200 ms is used when delay is true (after a configuration change)
                    // and 0 otherwise.
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // Checked again when the runnable runs, since the preview or size may
                            // not exist yet or may have changed after the post.
                            if (cameraPreview != null && cameraPreviewSize != null) {
                                cameraPreview.configure(cameraPreview.getWidth(), cameraPreview.getHeight(),
                                        cameraPreviewSize.width, cameraPreviewSize.height,
                                        getCurrentRotationInDegrees());
                            }
                        }
                    }, delay ? 200 : 0);

                    // Returning true lets the pending draw go ahead.
                    return true;
                }
            });
        }
    }

    // Maps the display rotation and screen orientation to the preview rotation
    private int getCurrentRotationInDegrees() {
        // For example, ROTATION_0 in portrait gives 90, and ROTATION_90 in landscape gives 0. With
        // no activity or display the result is 0.
        Activity activity = getActivity();
        if (activity != null) {
            WindowManager windowManager = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
            if (windowManager != null && windowManager.getDefaultDisplay() != null) {
                int rotation = windowManager.getDefaultDisplay().getRotation();
                int orientation = activity.getResources().getConfiguration().orientation;
                if (rotation == Surface.ROTATION_270) {
                    if(orientation == Configuration.ORIENTATION_PORTRAIT) {
                        return 90;
                    } else {
                        return 180;
                    }
                } else if (rotation == Surface.ROTATION_90) {
                    if(orientation == Configuration.ORIENTATION_PORTRAIT) {
                        return 270;
                    } else {
                        return 0;
                    }
                } else if (rotation == Surface.ROTATION_0) {
                    if(orientation == Configuration.ORIENTATION_LANDSCAPE) {
                        return 0;
                    } else {
                        return 90;
                    }
                } else {
                    if(orientation == Configuration.ORIENTATION_LANDSCAPE) {
                        return 180;
                    } else {
                        return 270;
                    }
                }
            }
        }

        return 0;
    }

    /**
     * Counts the header tiles that onAlbumsLoadedInternal puts before the images, using the same
     * conditions. Camera on and device camera present plus albums on gives 2, either one alone
     * gives 1, and neither gives 0. Grid positions are shifted by this count to get album indexes.
     */
    private int getHeadersCount() {
        boolean camera = showCamera && CameraUtils.getDeviceHasCamera();
        if (camera && showAlbums) {
            return 2;
        } else if (camera || showAlbums) {
            return 1;
        } else {
            return 0;
        }
    }

    /**
     * The values go into the arguments bundle and are read back in onCreate, where the two flags
     * default to true if absent.
     */
    public static ImagePickerFragment getInstance(int bucketId, boolean showCamera, boolean showAlbums) {
        Bundle args = new Bundle();
        args.putInt(INTENT_BUCKET_ID, bucketId);
        args.putBoolean(INTENT_SHOW_CAMERA, showCamera);
        args.putBoolean(INTENT_SHOW_ALBUMS, showAlbums);

        ImagePickerFragment result = new ImagePickerFragment();
        result.setArguments(args);
        return result;
    }

    /**
     * Makes a fresh TextureView and starts the preview on the camera field once its surface
     * exists. This needs camera to be set first, which startCameraPreviewInternal does before
     * calling this.
     */
    private void initTextureViewCameraPreview() {
        if (cameraPreview != null) {
            cameraPreview.createTextureView();
            cameraPreview.getTextureView().setSurfaceTextureListener(new TextureView.SurfaceTextureListener() {
                @Override
                public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
                    configurePreview(false);

                    try {
                        // If attaching or starting fails, the camera is released through
                        // stopCameraPreview and the error is logged.
                        camera.setPreviewTexture(surface);
                        camera.startPreview();
                    } catch (Exception e) {
                        stopCameraPreview(null);
                        Logger.e(TAG, "", e);
                    }
                }

                @Override
                public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {

                }

                @Override
                public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
                    // Returning true tells the TextureView it may release the SurfaceTexture
                    // itself.
                    stopCameraPreview(null);
                    return true;
                }

                @Override
                public void onSurfaceTextureUpdated(SurfaceTexture surface) {

                }
            });
        }
    }

    /**
     * The album-load notification may arrive off the UI thread, so the view work is posted to the
     * main handler when needed.
     */
    private void onAlbumsLoaded() {
        if (PhotoPickerUtils.isUiThread()) {
            onAlbumsLoadedInternal();
        } else {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    onAlbumsLoadedInternal();
                }
            });
        }
    }

    /**
     * Rebuilds the grid in this order: camera tile, albums tile, album images. getHeadersCount
     * relies on this order. If none of the three is added, the empty message replaces the grid.
     */
    private void onAlbumsLoadedInternal() {
        Activity activity = getActivity();
        if(activity != null) {
            // Nothing is done when the fragment has no activity, and the progress bar stays
            // visible.
            progressBar.setVisibility(View.GONE);
            gridView.setVisibility(View.VISIBLE);

            mergeAdapter = new MergeAdapter();

            boolean noContent = true;

            if(showCamera && CameraUtils.getDeviceHasCamera()) {
                noContent = false;

                // A new preview view and a new MergeAdapter are made on each call, so the old
                // tiles are dropped.
                cameraPreview = new TextureViewCameraPreview(activity);
                cameraPreview.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The camera is released before the camera app is launched. Because
                        // onStopped may run on the camera executor, the launch is posted back to
                        // the main thread.
                        stopCameraPreview(new Runnable() {
                            @Override
                            public void run() {
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        // Orientation is locked here and unlocked at the start of
                                        // onActivityResult.
                                        orientationLocker.lockOrientation(getActivity());
                                        CameraUtils.launchCamera(ImagePickerFragment.this);
                                    }
                                });
                            }
                        });
                    }
                });
                mergeAdapter.addView(cameraPreview);

                // The preview start is posted so it runs after this method has set the grid
                // adapter. Before the fragment is resumed, onResume starts it instead.
                if (isResumed()) handler.post(new Runnable() {
                    @Override
                    public void run() {
                        startCameraPreview();
                    }
                });
            }

            if(showAlbums) {
                noContent = false;

                // Tapping this tile runs the optional albums callback first and then fires event
                // id 4.
                albumsPickView = new AlbumsView(getActivity());
                albumsPickView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (onAlbumsClickRunnable != null) {
                            onAlbumsClickRunnable.run();
                        }

                        NotificationCenter.getInstance().fireEvent(4);
                    }
                });

                mergeAdapter.addView(albumsPickView);
            }

            // The image adapter is added only when the album has at least one image, so an empty
            // album adds no adapter.
            if(albumEntry != null && albumEntry.getBucketImages() != null && albumEntry.getBucketImages().size() > 0) {
                noContent = false;

                // The adapter is given the header count so it can account for the tiles before it.
                imagePickAdapter = new ImagePickAdapter(activity, getHeadersCount(), albumEntry.getBucketImages(), gridView);
                mergeAdapter.addAdapter(imagePickAdapter);
            }

            gridView.setAdapter(mergeAdapter);

            if(noContent) {
                gridView.setVisibility(View.GONE);
                noImages.setVisibility(View.VISIBLE);
            } else {
                gridView.setVisibility(View.VISIBLE);
                noImages.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Any open camera is released first. Camera 0 is opened on the camera executor because opening
     * can block, and the result is posted to the main thread for setup. An open failure is only
     * logged, and the preview stays blank.
     */
    private void startCameraPreview() {
        if (showCamera && CameraUtils.getDeviceHasCamera()) {
            stopCameraPreview(null);

            MainController.getInstance().getCameraExecutorService().submit(new Runnable() {
                @Override
                public void run() {
                    try {
                        final Camera camera = Camera.open(0);
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                startCameraPreviewInternal(camera);
                            }
                        });
                    } catch (Exception e) {
                        Logger.e(TAG, "", e);
                    }
                }
            });
        }
    }

    /**
     * Sets up the opened camera, picks a preview size, then builds the texture view that starts
     * the preview. On any exception the camera is released and the field cleared.
     */
    private void startCameraPreviewInternal(Camera camera) {
        if (camera != null) {
            try {
                // Stored before anything else so that initTextureViewCameraPreview and
                // stopCameraPreview see this camera.
                this.camera = camera;
                Camera.Parameters params = this.camera.getParameters();

                // autofocus
                if (params.getSupportedFocusModes().contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO)) {
                    params.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO);
                }

                // auto whitebalance
                if (params.getSupportedWhiteBalance() != null && params.getSupportedWhiteBalance().contains(Camera.Parameters.WHITE_BALANCE_AUTO)) {
                    params.setWhiteBalance(Camera.Parameters.WHITE_BALANCE_AUTO);
                }

                // find out low fps range
                List<int[]> frameRates = params.getSupportedPreviewFpsRange();
                // Picks the range with the lowest maximum fps, keeping the earlier one on a tie.
                // For example, from [15000,15000] and [7000,30000] the first is kept.
                if (frameRates != null && frameRates.size() > 0) {
                    int[] minFps = frameRates.get(0);
                    for (int[] fps : frameRates) {
                        if (fps[1] < minFps[1]) {
                            minFps = fps;
                        }
                    }

                    params.setPreviewFpsRange(minFps[0], minFps[1]);
                }

                // find out camera preview fixed size
                Camera.Size previewSize = null;
                int diff = Integer.MAX_VALUE;
                // The target is a sixth of the screen width. With a 1080 px width the target is
                // 180, so from widths 176 and 320 the diffs are 4 and 140 and 176 is chosen. Ties
                // keep the first size listed.
                int previewTarget = PhotoPickerUtils.getScreenWidth() / 6;
                for (Camera.Size cameraSize : params.getSupportedPreviewSizes()) {
                    int cameraSizeDiff = previewTarget > cameraSize.width ?
                            previewTarget - cameraSize.width :
                            cameraSize.width - previewTarget;

                    if (cameraSizeDiff < diff) {
                        diff = cameraSizeDiff;
                        previewSize = cameraSize;
                    }
                }

                if (previewSize != null) {
                    cameraPreviewSize = previewSize;
                    params.setPreviewSize(previewSize.width, previewSize.height);
                    params.setPreviewFormat(ImageFormat.NV21);

                    // The camera output is left unrotated; rotation is applied by
                    // cameraPreview.configure with getCurrentRotationInDegrees.
                    this.camera.setDisplayOrientation(0);

                    this.camera.setParameters(params);
                    // init preview to texture view
                    initTextureViewCameraPreview();
                    return;
                }
            } catch (Exception e) {
                Logger.d(TAG, "", e);
                try {
                    this.camera.release();
                    this.camera = null;
                } catch (Exception e2) {
                    Logger.d(TAG, "", e2);
                }
                return;
            }
            // Reached only when the supported preview size list yields no size; this throw is
            // outside the try, so the catch above does not handle it.
            throw new RuntimeException();
        }
    }

    /**
     * Releases the camera on the camera executor. In that branch onStopped runs on the executor
     * thread after release. When there is no camera to stop, onStopped runs at once on the
     * caller's thread.
     */
    private void stopCameraPreview(final Runnable onStopped) {
        if (showCamera && CameraUtils.getDeviceHasCamera() && camera != null) {
            // Stop camera preview on separate thread (avoid blocking UI thread)
            MainController.getInstance().getCameraExecutorService().submit(new Runnable() {
                @Override
                public void run() {
                    try {
                        camera.setPreviewTexture(null);
                        camera.stopPreview();
                        camera.release();
                        // The field is cleared on the executor thread; a failure in any step also
                        // leaves it null, so a later start opens a new camera.
                        camera = null;

                        cameraPreview.destroyTextureView();
                    } catch (Exception e) {
                        camera = null;
                    }

                    if (onStopped != null) {
                        onStopped.run();
                    }
                }
            });
        } else if (onStopped != null) {
            onStopped.run();
        }
    }

    @Override
    public ImageViewer.PlaceProviderObject getPlaceForPhoto(int index) {
        // Turns an album index into a grid child index. For example, index 5 with first visible
        // position 3 and 2 headers gives 5 - (3 - 2) = 4. Cells that are not on screen give null.
        int childIndex = index - (gridView.getFirstVisiblePosition() - getHeadersCount());

        if (0 <= childIndex && childIndex < gridView.getChildCount()) {
            final View container = gridView.getChildAt(childIndex);
            ThumbnailImageView imageView = (ThumbnailImageView) container.findViewById(R.id.id_image_thumbnail);

            if (imageView != null) {
                ImageViewer.PlaceProviderObject object = new ImageViewer.PlaceProviderObject();
                object.imageView = imageView;
                object.containerView = container;
                object.parentView = gridView;

                ImageEntry photo = albumEntry.getBucketImages().get(index);
                // The thumbnail is taken from the display-size cache entry first, then from the
                // bitmap in the cell, then from the thumbnail cache entry.
                object.thumb = MainController.getInstance().getImageCache().get(photo.getDisplayImageKey());
                if (object.thumb == null) {
                    object.thumb = imageView.getBitmap();
                }
                if (object.thumb == null) {
                    object.thumb = MainController.getInstance().getImageCache().get(photo.getThumbnailImageKey());
                }

                return object;
            }
        } else {
            Logger.w(TAG, "Unable to get imageView for desired position, because it's not being displayed on screen.");
        }

        return null;
    }

    /**
     * Unlocks orientation for any result, then handles only request code 100. A result other than
     * RESULT_OK deletes the pending image through CameraUtils.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        //Wait for result from camera
        orientationLocker.unlockOrientation(getActivity());

        if (requestCode != 100) {
            return;
        }

        if (resultCode != Activity.RESULT_OK) {
            CameraUtils.deleteImage();
        } else {

            // File and gallery work runs on the disk executor; the album update is posted to the
            // main thread because it touches adapters and views.
            MainController.getInstance().getDiskExecutorService().submit(new Runnable() {
                @Override
                public void run() {
                    final File photoFile = CameraUtils.getCurrentPhotoFile();
                    if (photoFile != null) {
                        //Add file to gallery so we will find it on bucket load
                        CameraUtils.addImageToGallery();

                        //Add new file to the list and add refresh gridview
                        final ImageEntry image = new ImageEntry(ImageEntry.getTempId(), Uri.fromFile(photoFile), 0, System.currentTimeMillis());
                        ImageLoader.setOrientationByPath(image, photoFile);

                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                addNewImageToCameraAlbum(image);
                            }
                        });
                    }
                }
            });

        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The delay gives the view time to take its new size before the preview is resized and
        // rotated.
        configurePreview(true);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The instance is kept across configuration changes, so its fields, the orientation locker
        // included, survive recreation.
        setRetainInstance(true);

        if(orientationLocker == null) {
            orientationLocker = new OrientationLocker();
        }

        Bundle args = getArguments();

        if(args != null) {
            bucketId = args.getInt(INTENT_BUCKET_ID);
            showCamera = args.getBoolean(INTENT_SHOW_CAMERA, true);
            showAlbums = args.getBoolean(INTENT_SHOW_ALBUMS, true);

            // May be null if albums have not been loaded yet; onCreateView then waits for the
            // load.
            albumEntry = MainController.getInstance().getMediaStoreController().getBucketById(bucketId);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View fragmentView = inflater.inflate(com.renlaria.android.photopicker.R.layout.fragment_image_pick, container, false);
        progressBar = (ProgressBar) fragmentView.findViewById(R.id.progress);
        gridView = (GridView) fragmentView.findViewById(com.renlaria.android.photopicker.R.id.gv_images);
        noImages = (TextView) fragmentView.findViewById(R.id.tv_no_images_message);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, final View view, final int position, long id) {
                // Grid positions include the header tiles, so the header count is subtracted to
                // get the album index.
                openViewer(position - getHeadersCount());
            }

            private void openViewer(final int position) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // A listener that returns true has handled the tap itself. Otherwise the
                        // built-in viewer opens with this fragment as place provider and the done
                        // callback as its dismiss callback.
                        if (listener == null || !listener.onItemSelected(getActivity(), albumEntry.getBucketImages(), position, onDoneClickCallback, ImagePickerFragment.this)) {
                            ImageViewer.getInstance().openPhoto(getActivity(), albumEntry.getBucketImages(), position, ImagePickerFragment.this);
                            ImageViewer.getInstance().setOnDismissCallback(onDoneClickCallback);
                        }
                    }
                });
            }
        });

        if(albumEntry != null){
            onAlbumsLoadedInternal();
        } else {
            // Wait for albums to be loaded, then pick the requested bucket
            NotificationCenter.getInstance().addListener(7, new NotificationListener() {
                @Override
                public void onNotification(int id, int tag, Object[] args) {
                    // The listener removes itself first, so it handles only one event id 7 and
                    // then loads the requested bucket.
                    NotificationCenter.getInstance().removeListener(this);
                    albumEntry = MainController.getInstance().getMediaStoreController().getBucketById(bucketId);
                    onAlbumsLoaded();
                }
            });
            MediaStoreUtils.loadAlbums();
        }

        return fragmentView;
    }

    @Override
    public void onPause() {
        // Listeners are removed here and added again in onResume, so grid refreshes only happen
        // while resumed.
        super.onPause();
        NotificationCenter.getInstance().removeListener(photoSelectNotificationListener);
        NotificationCenter.getInstance().removeListener(photoDeselectNotificationListener);
        NotificationCenter.getInstance().removeListener(photoEditNotificationListener);

        // The camera is released on pause. onResume opens it again.
        stopCameraPreview(null);
    }

    @Override
    public void onPhotoSelected(final ImageEntry image) {
        SelectionContext.getInstance().addToSelection(image);
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (imagePickAdapter != null) imagePickAdapter.updateViews();
                NotificationCenter.getInstance().fireEvent(1, new Object[]{image});
            }
        });
    }

    @Override
    public void onPhotoSwitch(int newPosition, int oldPosition) {
        // A new position of -1 leaves both cells unchanged. The new cell is hidden and the old one
        // shown, and positions off screen are skipped because getPlaceForPhoto returns null.
        if (newPosition != -1) {
            ImageViewer.PlaceProviderObject placeForPhoto = getPlaceForPhoto(newPosition);
            if (placeForPhoto != null) {
                placeForPhoto.containerView.setVisibility(View.INVISIBLE);
            }
            placeForPhoto = getPlaceForPhoto(oldPosition);
            if (placeForPhoto != null) {
                placeForPhoto.containerView.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onResume() {
        // The preview is restarted only if onAlbumsLoadedInternal already made the camera tile.
        // Otherwise the posted start there handles it.
        super.onResume();
        AppStateTracker.onActivityResumed(getActivity());
        NotificationCenter.getInstance().addListener(1, photoSelectNotificationListener);
        NotificationCenter.getInstance().addListener(2, photoDeselectNotificationListener);
        NotificationCenter.getInstance().addListener(3, photoEditNotificationListener);
        if (cameraPreview != null)
            startCameraPreview();
    }

    public void setOnAlbumsClickRunnable(Runnable run) {
        onAlbumsClickRunnable = run;
    }

    public void setOnDoneClickCallback(Runnable onDoneClickCallback) {
        this.onDoneClickCallback = onDoneClickCallback;
    }

    public void setOnItemSelectedListener(OnItemSelectedListener onItemSelectedListener) {
        listener = onItemSelectedListener;
    }

    /**
     * Return true if the tap is handled, which stops the built-in viewer from opening.
     */
    public interface OnItemSelectedListener {
        boolean onItemSelected(Activity activity, ArrayList<ImageEntry> photos, int index, Runnable onDoneClickCallback, ImageViewer.PhotoViewerProvider placesProvider);
    }
}
