/*
 * Builds a full-screen cropping dialog in code: an image view and a CropView overlay of equal size
 * sit above a bar with Cancel and Done buttons. One shared instance holds the dialog and both
 * callbacks. openPhoto clears the callbacks, so they must be set after each openPhoto call. The
 * overlay is sized from the image once the image view reports its bitmap.
 */
package com.renlaria.android.photopicker.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renlaria.android.photopicker.R;
import com.renlaria.android.photopicker.controller.SelectionContext;
import com.renlaria.android.photopicker.core.Dp;
import com.renlaria.android.photopicker.model.ImageEntry;

import java.util.ArrayList;

/**
 * Full-screen choice of a square part of one image (the thumbnail of an upload). Done selects the
 * image and reports the part as fractions of the image.
 */
public class ImageCropper {
    /**
     * Shared instance, so only one cropping dialog is kept at a time.
     */
    private static ImageCropper instance;

    /**
     * The dialog on screen, or null once it has been dismissed.
     */
    private Dialog dialog;
    private Runnable onDismissCallback;
    private Listener callback;

    public interface Listener {
        void onCropFinished(float left, float top, float right, float bottom);
    }

    public static synchronized ImageCropper getInstance() {
        if (instance == null) {
            instance = new ImageCropper();
        }
        return instance;
    }

    public void setOnDismissCallback(Runnable onDismissCallback) {
        this.onDismissCallback = onDismissCallback;
    }

    public void setCallback(Listener callback) {
        this.callback = callback;
    }

    public void openPhoto(Activity activity, ArrayList<ImageEntry> images, int index, final ImageViewer.PhotoViewerProvider provider) {
        // A null activity or an index outside images opens nothing and leaves earlier state
        // untouched.
        if (activity == null || index < 0 || index >= images.size()) {
            return;
        }
        // A dialog still showing is dismissed before the new one replaces it.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        // Callbacks from an earlier open are dropped, so they can't fire for this image.
        onDismissCallback = null;
        callback = null;
        final ImageEntry image = images.get(index);

        FrameLayout root = new FrameLayout(activity);
        root.setBackgroundColor(0xff000000);

        LocalImageView imageView = new LocalImageView(activity);
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        FrameLayout.LayoutParams imageParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        // The image view and the overlay get the same size and bottom margin, because CropView
        // maps the image as laid out in a view of its own size.
        imageParams.bottomMargin = ImageViewer.BOTTOM_PADDING;
        root.addView(imageView, imageParams);

        final CropView cropView = new CropView(activity, true);
        FrameLayout.LayoutParams cropParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        cropParams.bottomMargin = ImageViewer.BOTTOM_PADDING;
        root.addView(cropView, cropParams);

        LinearLayout buttons = new LinearLayout(activity);
        buttons.setBackgroundColor(0xff2B2B2B);
        // The button bar is exactly as tall as that margin and fills the space left under the
        // image.
        FrameLayout.LayoutParams buttonsParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, ImageViewer.BOTTOM_PADDING);
        buttonsParams.gravity = Gravity.BOTTOM;
        root.addView(buttons, buttonsParams);

        View cancel = imageButton(activity, R.string.picker_cancel, R.drawable.ic_action_cancel);
        // Zero width with weight 1 splits the bar evenly between the two buttons.
        buttons.addView(cancel, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1.0f));
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        View done = imageButton(activity, R.string.done_cap, R.drawable.ic_ab_done);
        buttons.addView(done, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1.0f));
        done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The region is read before dismissing; getCrop returns a copy.
                RectF crop = cropView.getCrop();
                // With a provider the selection goes to it, otherwise to the shared
                // SelectionContext.
                if (provider != null) {
                    provider.onPhotoSelected(image);
                } else {
                    SelectionContext.getInstance().addToSelection(image);
                }
                // Copied before dismissing, so the listener set when Done was tapped is the one
                // called, whatever the dismiss handling changes.
                Listener listener = callback;
                dialog.dismiss();
                if (listener != null) {
                    // Reported after dismissal, as fractions of the image width and height.
                    listener.onCropFinished(crop.left, crop.top, crop.right, crop.bottom);
                }
            }
        });

        imageView.setImage(image, true, new LocalImageView.ImageDisplayListener() {
            @Override
            public void onImageDisplayed(Bitmap bitmap) {
                // The bitmap's size resets the frame to the centred square. Until this runs, the
                // overlay draws nothing and ignores touches.
                cropView.setImageSize(bitmap.getWidth(), bitmap.getHeight());
            }
        }, true);

        dialog = new Dialog(activity, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        dialog.setContentView(root);
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface d) {
                // Clears the field so a later openPhoto does not try to dismiss a dialog that is
                // already gone.
                dialog = null;
                if (onDismissCallback != null) {
                    onDismissCallback.run();
                }
            }
        });
        dialog.show();
    }

    /**
     * Inflates the shared button layout and fills in its text and icon child views.
     */
    static View imageButton(Context context, int text, int image) {
        View button = LayoutInflater.from(context).inflate(R.layout.layout_image_button, null);
        ((TextView) button.findViewById(R.id.tv_text)).setText(text);
        ((ImageView) button.findViewById(R.id.iv_image)).setImageResource(image);
        return button;
    }

    /**
     * A crop frame over an image shown fit-centre in a view of the same size. The frame is kept
     * as fractions of the image; dragging inside moves it, dragging a corner resizes it.
     */
    public static class CropView extends View implements ImageViewerImageView.CropAreaProvider {
        /**
         * When true, the frame is kept square.
         */
        private final boolean square;
        /**
         * The frame as fractions of the image, 0 to 1 on each axis; it starts as the whole image.
         */
        private final RectF crop = new RectF(0, 0, 1, 1);
        /**
         * The area of the view the image covers, in view pixels; empty until both the image size
         * and the view size are known.
         */
        private final RectF bounds = new RectF();
        private int imageWidth, imageHeight;
        private final Paint dim = new Paint();
        private final Paint frame = new Paint(Paint.ANTI_ALIAS_FLAG);
        /**
         * How near a touch must be, on each axis, to grab a corner; twice this is also the
         * smallest frame side.
         */
        private final int touchArea = Dp.toPx(24);
        /**
         * The corner being dragged: 0 top-left, 1 top-right, 2 bottom-right, 3 bottom-left, or -1
         * to move the whole frame.
         */
        private int corner = -1;
        private float lastX, lastY;

        public CropView(Context context, boolean square) {
            super(context);
            this.square = square;
            dim.setColor(0x99000000);
            frame.setColor(0xffffffff);
            frame.setStyle(Paint.Style.STROKE);
            frame.setStrokeWidth(Dp.toPx(2));
        }

        /**
         * Sets the image the frame lies on and resets the frame: the largest centred square, or
         * the whole image.
         */
        public void setImageSize(int width, int height) {
            imageWidth = width;
            imageHeight = height;
            if (square && width > 0 && height > 0) {
                // Example: 1200x800 gives side 0.667 and a crop from 0.167 to 0.833 across the
                // full height, an 800x800 image-pixel square. Equal sides fall to the else branch
                // with side 1, the whole image.
                if (width > height) {
                    float side = (float) height / width;
                    crop.set((1 - side) / 2, 0, (1 + side) / 2, 1);
                } else {
                    float side = (float) width / height;
                    crop.set(0, (1 - side) / 2, 1, (1 + side) / 2);
                }
            } else {
                crop.set(0, 0, 1, 1);
            }
            // Setting the image size also throws away any frame the user dragged.
            updateBounds();
        }

        public RectF getCrop() {
            return new RectF(crop);
        }

        private void updateBounds() {
            // Both setImageSize and onSizeChanged call this, so bounds is filled by whichever of
            // the two sizes arrives last.
            if (imageWidth > 0 && imageHeight > 0 && getWidth() > 0 && getHeight() > 0) {
                bounds.set(LocalImageView.computeBounds(getWidth(), getHeight(), imageWidth, imageHeight, true));
            } else {
                bounds.setEmpty();
            }
            invalidate();
        }

        @Override
        protected void onSizeChanged(int w, int h, int oldw, int oldh) {
            super.onSizeChanged(w, h, oldw, oldh);
            updateBounds();
        }

        @Override
        public RectF getCropRect() {
            // Maps fractions to view pixels. With bounds (0, 200)-(1080, 920) and crop (0.167, 0,
            // 0.833, 1) the frame is (180, 200)-(900, 920).
            return new RectF(bounds.left + crop.left * bounds.width(), bounds.top + crop.top * bounds.height(),
                    bounds.left + crop.right * bounds.width(), bounds.top + crop.bottom * bounds.height());
        }

        @Override
        public int getX1() {
            // The CropAreaProvider corners truncate the frame's view coordinates to whole pixels.
            return (int) getCropRect().left;
        }

        @Override
        public int getY1() {
            return (int) getCropRect().top;
        }

        @Override
        public int getX2() {
            return (int) getCropRect().right;
        }

        @Override
        public int getY2() {
            return (int) getCropRect().bottom;
        }

        @Override
        protected void onDraw(Canvas canvas) {
            if (bounds.isEmpty()) {
                return;
            }
            RectF r = getCropRect();
            // Four non-overlapping bands dim everything outside the frame: full-width strips above
            // and below, and side strips between them.
            canvas.drawRect(0, 0, getWidth(), r.top, dim);
            canvas.drawRect(0, r.bottom, getWidth(), getHeight(), dim);
            canvas.drawRect(0, r.top, r.left, r.bottom, dim);
            canvas.drawRect(r.right, r.top, getWidth(), r.bottom, dim);
            canvas.drawRect(r, frame);
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            if (bounds.isEmpty()) {
                return false;
            }
            RectF r = getCropRect();
            float x = event.getX(), y = event.getY();
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    corner = -1;
                    float[][] corners = {{r.left, r.top}, {r.right, r.top}, {r.right, r.bottom}, {r.left, r.bottom}};
                    // Every corner is tested, and a later one wins when several are in range.
                    for (int i = 0; i < 4; i++) {
                        if (Math.abs(x - corners[i][0]) < touchArea && Math.abs(y - corners[i][1]) < touchArea) {
                            corner = i;
                        }
                    }
                    // Touches away from the frame and its corners are declined, so this view gets
                    // no further events from that gesture.
                    if (corner < 0 && !r.contains(x, y)) {
                        return false;
                    }
                    lastX = x;
                    lastY = y;
                    return true;
                case MotionEvent.ACTION_MOVE:
                    // Deltas are taken from the previous event, so the frame follows the finger
                    // step by step.
                    float dx = x - lastX, dy = y - lastY;
                    lastX = x;
                    lastY = y;
                    if (corner < 0) {
                        // Clamps the step so the frame stays inside the image: with r.left 180 and
                        // bounds.left 0, a step of -300 becomes -180.
                        dx = Math.max(bounds.left - r.left, Math.min(bounds.right - r.right, dx));
                        dy = Math.max(bounds.top - r.top, Math.min(bounds.bottom - r.bottom, dy));
                        r.offset(dx, dy);
                    } else {
                        resize(r, dx, dy);
                    }
                    // The moved or resized frame is turned back into fractions, so it keeps its
                    // place on the image when the view size changes.
                    crop.set((r.left - bounds.left) / bounds.width(), (r.top - bounds.top) / bounds.height(),
                            (r.right - bounds.left) / bounds.width(), (r.bottom - bounds.top) / bounds.height());
                    invalidate();
                    return true;
            }
            // Up, cancel and other actions are consumed without changing state; corner is reset
            // only on the next down.
            return true;
        }

        /**
         * Moves the two edges of the dragged corner. Each edge is clamped to the image and kept at
         * least min away from the opposite edge. For a square frame, both sides are then cut to
         * the shorter one while the opposite corner stays fixed.
         */
        private void resize(RectF r, float dx, float dy) {
            float min = touchArea * 2;
            if (corner == 0 || corner == 3) {
                r.left = Math.max(bounds.left, Math.min(r.right - min, r.left + dx));
            } else {
                r.right = Math.min(bounds.right, Math.max(r.left + min, r.right + dx));
            }
            if (corner == 0 || corner == 1) {
                r.top = Math.max(bounds.top, Math.min(r.bottom - min, r.top + dy));
            } else {
                r.bottom = Math.min(bounds.bottom, Math.max(r.top + min, r.bottom + dy));
            }
            if (square) {
                // Example: frame (180, 200)-(900, 920) dragged by corner 2 with dx -100 and dy -20
                // gives right 800 and bottom 900, a 620 by 700 frame, so bottom becomes 200 + 620
                // = 820. Cutting only shrinks the frame, so it stays inside bounds.
                float side = Math.min(r.width(), r.height());
                if (corner == 0 || corner == 3) {
                    r.left = r.right - side;
                } else {
                    r.right = r.left + side;
                }
                if (corner == 0 || corner == 1) {
                    r.top = r.bottom - side;
                } else {
                    r.bottom = r.top + side;
                }
            }
        }
    }
}
