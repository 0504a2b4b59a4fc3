/*
 * Image view for the viewer that loads bitmaps through LocalImageView and hands zoom and pan to a
 * PhotoViewAttacher, created at construction with a 1x to 3x scale range and 300 ms zoom
 * transitions. Each new drawable refreshes the attacher, unless a one-shot flag skips the next
 * refresh. It also holds a fixed position given at construction and a current viewer position that
 * the owner sets.
 */
package com.renlaria.android.photopicker.view;

import android.content.Context;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;

import com.renlaria.android.photopicker.model.ImageEntry;
import com.renlaria.android.photopicker.photoview.PhotoViewAttacher;

public class ImageViewerImageView extends LocalImageView {
    
    public static final float DEFAULT_MIN_ZOOM = 1.f;
    public static final float DEFAULT_MID_ZOOM = 1.75f;
    public static final float DEFAULT_MAX_ZOOM = 3.f;
    
    private PhotoViewAttacher photoViewAttacher;
    
    private int currentPositionInImageViewer = 0;
    
    private final int position;
    /**
     * One-shot flag: every call to updatePhotoViewAttacher clears it, whether or not the update
     * was skipped.
     */
    private boolean ignoreNextPhotoViewAttacherUpdate = false;
    
    public ImageViewerImageView(Context context, int position) {
        super(context);
        this.position = position;
        init();
    }

    private void init() {
        photoViewAttacher = new PhotoViewAttacher(this);
        photoViewAttacher.setMinimumScale(DEFAULT_MIN_ZOOM);
        photoViewAttacher.setMaximumScale(DEFAULT_MAX_ZOOM);
        photoViewAttacher.setZoomTransitionDuration(300);
    }
    
    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        // Keeps the attacher in step with the new drawable; the null check in
        // updatePhotoViewAttacher covers any call made before init has created the attacher.
        updatePhotoViewAttacher();
    }
    
    public PhotoViewAttacher getPhotoViewAttacher() {
        return photoViewAttacher;
    }
    
    public void updatePhotoViewAttacher() {
        if(photoViewAttacher != null && !ignoreNextPhotoViewAttacherUpdate) {
            photoViewAttacher.update();
        }   
        // Cleared after each call, so a single ignoreNextPhotoViewAttacherUpdate suppresses
        // exactly one refresh.
        ignoreNextPhotoViewAttacherUpdate = false;
    }
    
    public void displayImage(ImageEntry imageEntry) {
        setImage(imageEntry , true);
    }
    
    public void displayImage(ImageEntry imageEntry, LocalImageView.ImageDisplayListener listener) {
        // Always loads at full size and shows the placeholder first.
        setImage(imageEntry, true, listener, true);
    }
    
    public void ignoreNextPhotoViewAttacherUpdate() {
        ignoreNextPhotoViewAttacherUpdate = true;
    }
    
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The view itself never consumes a touch; a touch listener set on the view still sees
        // events first, and any event left unhandled goes to the parent.
        return false;
    }
    
    //Getters and setters
    
    public int getPosition() {
        return position;
    }
    
    public int getCurrentPositionInImageViewer() {
        return currentPositionInImageViewer;
    }
    
    public void setCurrentPositionInImageViewer(int currentPositionInImageViewer) {
        this.currentPositionInImageViewer = currentPositionInImageViewer;
    }
    
    public interface CropAreaProvider {
        public int getX1();
        public int getY1();
        public int getX2();
        public int getY2();
        public RectF getCropRect();
    }
    
}
