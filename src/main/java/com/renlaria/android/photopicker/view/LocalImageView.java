/*
 * ImageView that shows an ImageEntry, taking the bitmap from the shared ImageCache or, on a miss,
 * loading it on the disk executor and posting the result to the main thread. setImage cancels any
 * earlier load, records the entry as current and shows a cached bitmap at once. A background
 * result is cached, then shown only if its entry is still the view's current one, so a late load
 * cannot overwrite a newer image. A failed load marks the entry corrupted and shows a shared stub
 * bitmap.
 */
package com.renlaria.android.photopicker.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.renlaria.android.photopicker.controller.ImageCache;
import com.renlaria.android.photopicker.controller.MainController;
import com.renlaria.android.photopicker.imageeditor.ImageProcessor;
import com.renlaria.android.photopicker.model.ImageEntry;
import com.renlaria.android.photopicker.utils.BitmapUtils;
import com.renlaria.android.photopicker.utils.ImageLoader;
import com.renlaria.android.photopicker.utils.PhotoPickerUtils;

import java.util.concurrent.Future;

public class LocalImageView extends ImageView {
	
	private static final Handler handler = new Handler(Looper.getMainLooper());
	/**
	 * Color 0 is fully transparent; one instance is shared by every view.
	 */
	private static final ColorDrawable defaultPlaceholder = new ColorDrawable(0);
	/**
	 * Static and shared: created from a worker thread on the first failure, and recreated there if
	 * it has been recycled.
	 */
	public static Bitmap imageCorruptedStub;
	
	/**
	 * Compared by reference in the posted callbacks to drop results for an entry this view no
	 * longer shows.
	 */
	private ImageEntry currentImageEntry = null;
    private Future<?> currentRunnable;
    
    public static interface ImageDisplayListener {
    	public void onImageDisplayed(Bitmap bitmap);
    } 
	
	public LocalImageView(Context context) {
		super(context);
	}

	public LocalImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public LocalImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	public void cancelRequest() {
    	if(currentRunnable != null) {
    		// cancel(true) interrupts a running load; PhotoLoadRunnable checks the interrupt flag
    		// before caching or posting anything.
    		currentRunnable.cancel(true);
    		currentRunnable = null;
    	}
    }
	
	public void setImage(ImageEntry imageEntry, boolean fullSize) {
        setImage(imageEntry, fullSize, null, true);
    }
	
	public void setImage(final ImageEntry imageEntry, boolean fullSize, final ImageDisplayListener listener, boolean displayPlaceholder) {
        // Cancelling first stops an earlier load from landing after this request.
        this.cancelRequest();
        if(displayPlaceholder) setImageDrawable(defaultPlaceholder);
        currentImageEntry = imageEntry;
        // A corrupted entry shows the stub without loading only once the stub exists; before that,
        // it goes through a normal load attempt.
        if(currentImageEntry.isCorrupted() && imageCorruptedStub != null) {
            setImageBitmap(imageCorruptedStub);
        } else {
            Bitmap bmp = null;
            ImageCache cache = MainController.getInstance().getImageCache();
            // Thumbnail path: a cache hit is shown at once; on a miss, the placeholder stays until
            // the load finishes.
            if(!fullSize) {
                bmp = cache.get(imageEntry.getThumbnailImageKey());
                if(bmp == null) {
                    currentRunnable = MainController.getInstance().getDiskExecutorService().submit(new PhotoLoadRunnable(imageEntry, fullSize, listener));
                }
            } else if(imageEntry != null) {
                // Full-size path: on a display-key miss, a cached thumbnail is shown as a preview
                // while the full image loads, so the listener may be called twice, first with the
                // thumbnail.
                bmp = cache.get(imageEntry.getDisplayImageKey());
                if(bmp == null) {
                    bmp = cache.get(imageEntry.getThumbnailImageKey());
                    currentRunnable = MainController.getInstance().getDiskExecutorService().submit(new PhotoLoadRunnable(imageEntry, fullSize, listener)); 
                }   
            }
            if(bmp != null) {
                setPadding(0, 0, 0, 0);
                setImageBitmap(bmp);
                if(listener != null) listener.onImageDisplayed(bmp);
            }
        }
    }
	
	public ImageEntry getCurrentImageEntry() {
    	return currentImageEntry;
    }
    
    public Bitmap getBitmap() {
    	Drawable drawable = getDrawable();
    	if(drawable != null && drawable instanceof BitmapDrawable) {
    		return ((BitmapDrawable) drawable).getBitmap();
    	} else return null;
    }
    
    public int getXOnScreen() {
        int[] coords = new int[2];
        getLocationOnScreen(coords);
        return coords[0];
    }
    
    public int getYOnScreen() {
        int[] coords = new int[2];
        getLocationOnScreen(coords);
        return coords[1];
    }
    
    /**
     * With applyScale, the bitmap is fitted inside the view and centered; without it, the bitmap
     * fills the view and overflows on one axis. For a 1000x1000 view and a 2000x1000 bitmap,
     * applyScale gives (0, 250, 1000, 750), while fill gives width 2000 and (-500, 0, 1500, 1000).
     */
    public static RectF computeBounds(int currentViewWidth, int currentViewHeight, int bitmapWidth, int bitmapHeight, boolean applyScale) {
        float scaleW =  (float) (bitmapWidth) / currentViewWidth;
        float scaleH = (float) (bitmapHeight) / currentViewHeight;
        int width, height;
 
        RectF bounds = new RectF();
        
        if (applyScale) {
            float scale = Math.max(scaleW, scaleH);
            width = (int) (bitmapWidth / scale);
            height = (int) (bitmapHeight / scale);
            bounds.set((currentViewWidth - width)/2, (currentViewHeight - height)/2, (currentViewWidth + width)/2, (currentViewHeight + height)/2);
        } else {
            // Tolerance for float rounding; ratios this close are treated as equal, and the bounds
            // are the view itself.
            if(Math.abs(scaleW - scaleH) > 0.00001f) { 
                if((float) bitmapWidth / scaleH > currentViewWidth) {
                    width = (int) (bitmapWidth / scaleH);
                    bounds.set(-(width - currentViewWidth)/2, 0, (width + currentViewWidth)/2, currentViewHeight);
                } else {
                    height = (int) (bitmapHeight / scaleW);
                    bounds.set(0, -(height - currentViewHeight)/2, currentViewWidth , (height + currentViewHeight)/2);
                } 
            } else {
                bounds.set(0, 0, currentViewWidth, currentViewHeight);
            }
        }
        return bounds;
    }
	
	private final class PhotoLoadRunnable implements Runnable {

        private final ImageEntry imageEntry;
        private final boolean fullSize;
        private final ImageDisplayListener listener;
        
        public PhotoLoadRunnable(ImageEntry imageEntry, boolean fullSize, ImageDisplayListener listener) {
            this.imageEntry = imageEntry;
            this.fullSize = fullSize;
            this.listener = listener;
        }

        @Override
        public void run() {
            final Bitmap bitmap;
            // Styled keys are rendered through ImageProcessor; unstyled ones are read through
            // ImageLoader at the requested size.
            ImageCache.ImageCacheKey key = fullSize ? imageEntry.getDisplayImageKey() : imageEntry.getThumbnailImageKey();
            if(key.isStyled()) {
                bitmap = ImageProcessor.applyStyleSync(imageEntry, fullSize);
            } else {
                if(fullSize) {
                    bitmap = ImageLoader.getDisplayImage(imageEntry);
                } else {
                    bitmap = ImageLoader.getThumbnailImage(imageEntry);
                }
            }
            // A cancelled load neither caches nor posts, even if the bitmap was already produced.
            if(!isInterrupted()) {
            	if(bitmap != null) {
            	    MainController.getInstance().getImageCache().put(key, bitmap);
            		handler.post(new Runnable() { 
            			@Override
            			public void run() {
            				// The view may have been given another entry since this load started;
            				// its result is then dropped.
            				if(currentImageEntry != imageEntry) return;
            				setPadding(0, 0, 0, 0);
            				setImageBitmap(bitmap);
            				if(listener != null) listener.onImageDisplayed(bitmap);
            			}
            		});
            	} else {
            		// Marking the entry lets later setImage calls show the stub directly instead
            		// of retrying the load.
            		imageEntry.setCorrupted(true);
            		if(imageCorruptedStub == null || imageCorruptedStub.isRecycled()) {
            		    // The stub is sized from the screen width.
            		    imageCorruptedStub = BitmapUtils.getFailedBitmap(PhotoPickerUtils.getScreenWidth());
            		}
            		handler.post(new Runnable() { 
            			@Override
            			public void run() {
            				if(currentImageEntry != imageEntry) return;
            				setImageBitmap(imageCorruptedStub);
            			}
            		});
            	}
            }
        }
        
        private boolean isInterrupted() { 
        	return Thread.currentThread().isInterrupted();
        }
    }
	
}
