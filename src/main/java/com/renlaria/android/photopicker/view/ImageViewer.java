/*
 * Builds a full-screen dialog from scratch on every openPhoto call, replacing any earlier one,
 * with a pager of the given images, a top bar holding close and select buttons and, unless styling
 * is prevented, an editing panel. Paging runs through switchTo, which keeps currentIndex, the
 * select label and the panel in step with the page shown. The panel's callbacks edit the
 * StyleEntry of the image at currentIndex, and every edit ends in styleChanged, which redraws the
 * page and reloads the panel. Crop mode lasts exactly while cropView is non-null; a page switch
 * leaves it, and so does an apply or a reset.
 */
package com.renlaria.android.photopicker.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.RectF;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renlaria.android.photopicker.R;
import com.renlaria.android.photopicker.controller.SelectionContext;
import com.renlaria.android.photopicker.core.Dp;
import com.renlaria.android.photopicker.events.NotificationCenter;
import com.renlaria.android.photopicker.model.ImageEntry;
import com.renlaria.android.photopicker.model.StyleEntry;
import com.renlaria.android.photopicker.utils.PhotoPickerUtils;

import java.util.ArrayList;

/**
 * Full-screen pager over images of a bucket: choose the shown image, and edit it with the
 * bottom panel unless the caller prevents styling. Edits go into the image's StyleEntry and fire
 * event 3.
 */
public class ImageViewer implements ImageViewerBottomPanel.BottomPanelInterface {
    /**
     * Height of the top bar; the bottom panel is this plus FILTERS_PANEL_HEIGHT tall, so the two
     * heights together size it.
     */
    public static final int BOTTOM_PADDING = Dp.toPx(48);
    public static final int FILTERS_PANEL_HEIGHT = Dp.toPx(113);

    /**
     * Created lazily by getInstance and shared, so the fields below always describe only the most
     * recent openPhoto call.
     */
    private static ImageViewer instance;

    private Activity parentActivity;
    private Dialog dialog;
    private FrameLayout root;
    private ViewPager pager;
    private TextView selectButton;
    private ImageViewerBottomPanel bottomPanel;
    /**
     * Non-null only while crop mode is on; onCropClicked refuses to start a second crop view, and
     * leaveCropMode clears this field.
     */
    private ImageCropper.CropView cropView;
    private ArrayList<ImageEntry> images;
    private PhotoViewerProvider provider;
    /**
     * Run at most once by onDismissed and then cleared. openPhoto also clears it, so a callback
     * set before openPhoto is dropped and must be set afterwards.
     */
    private Runnable onDismissCallback;
    /**
     * Index into images of the page on screen; only switchTo sets it, and every select and edit
     * action reads it.
     */
    private int currentIndex;

    public interface PhotoViewerProvider {
        PlaceProviderObject getPlaceForPhoto(int index);

        void onPhotoSelected(ImageEntry image);

        void onPhotoSwitch(int newPosition, int oldPosition);
    }

    public static class PlaceProviderObject {
        public LocalImageView imageView;
        public View containerView;
        public View parentView;
        public Bitmap thumb;
    }

    public static synchronized ImageViewer getInstance() {
        if (instance == null) {
            instance = new ImageViewer();
        }
        return instance;
    }

    public void setParentActivity(Activity activity) {
        parentActivity = activity;
    }

    public void setOnDismissCallback(Runnable onDismissCallback) {
        this.onDismissCallback = onDismissCallback;
    }

    /**
     * A null activity falls back to parentActivity. The call does nothing when there is no
     * activity, no list or an out-of-range index, e.g. index 3 with 3 images.
     */
    public void openPhoto(Activity activity, ArrayList<ImageEntry> images, int index, PhotoViewerProvider provider) {
        if (activity == null) {
            activity = parentActivity;
        }
        if (activity == null || images == null || index < 0 || index >= images.size()) {
            return;
        }
        if (dialog != null) {
            dialog.dismiss();
        }
        this.images = images;
        this.provider = provider;
        this.onDismissCallback = null;
        this.cropView = null;

        root = new FrameLayout(activity);
        root.setBackgroundColor(0xff000000);

        pager = new ViewPager(activity);
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return ImageViewer.this.images.size();
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                // Each page keeps its own position so currentPage can later tell which live child
                // belongs to currentIndex.
                ImageViewerImageView page = new ImageViewerImageView(container.getContext(), position);
                page.setCurrentPositionInImageViewer(position);
                page.displayImage(ImageViewer.this.images.get(position));
                container.addView(page, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                return page;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                ((ImageViewerImageView) object).cancelRequest();
                container.removeView((View) object);
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                // The page view itself serves as the pager's key object.
                return view == object;
            }
        });
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                switchTo(position);
            }
        });
        root.addView(pager, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));

        LinearLayout topBar = new LinearLayout(activity);
        topBar.setBackgroundColor(0x66000000);
        topBar.setGravity(Gravity.CENTER_VERTICAL);
        ImageView close = new ImageView(activity);
        close.setImageResource(R.drawable.ic_action_cancel);
        close.setPadding(Dp.toPx(12), 0, Dp.toPx(12), 0);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        topBar.addView(close, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT));
        // The zero-width spacer with weight 1 takes the free width, which pushes the select button
        // to the right edge.
        topBar.addView(new View(activity), new LinearLayout.LayoutParams(0, 1, 1.0f));
        selectButton = new TextView(activity);
        selectButton.setTextColor(0xffffffff);
        selectButton.setTextSize(15);
        selectButton.setGravity(Gravity.CENTER);
        selectButton.setPadding(Dp.toPx(16), 0, Dp.toPx(16), 0);
        selectButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onSelectClicked();
            }
        });
        topBar.addView(selectButton, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT));
        root.addView(topBar, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, BOTTOM_PADDING, Gravity.TOP));

        // Stays null when styling is prevented; switchTo and styleChanged check for that before
        // touching the panel.
        bottomPanel = null;
        if (!SelectionContext.getInstance().isPreventStyling()) {
            bottomPanel = new ImageViewerBottomPanel(activity, this);
            root.addView(bottomPanel, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, BOTTOM_PADDING + FILTERS_PANEL_HEIGHT, Gravity.BOTTOM));
            // Laid out at once, so the filter strip has its items before its first scroll.
            bottomPanel.measure(View.MeasureSpec.makeMeasureSpec(PhotoPickerUtils.getScreenWidth(), View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(BOTTOM_PADDING + FILTERS_PANEL_HEIGHT, View.MeasureSpec.EXACTLY));
            bottomPanel.layout(0, 0, bottomPanel.getMeasuredWidth(), bottomPanel.getMeasuredHeight());
        }

        dialog = new Dialog(activity, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        dialog.setContentView(root);
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface d) {
                onDismissed();
            }
        });
        // switchTo is also called directly, so the label and panel are set even when the pager
        // reports no page change for the first page.
        pager.setCurrentItem(index, false);
        switchTo(index);
        dialog.show();
    }

    public void dismiss() {
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    /**
     * Cancels the loads of any LocalImageView children still in the pager. The callback is read
     * and cleared before it runs, so it runs once even if it sets a new callback or reopens the
     * viewer.
     */
    private void onDismissed() {
        for (int i = 0; i < pager.getChildCount(); i++) {
            if (pager.getChildAt(i) instanceof LocalImageView) {
                ((LocalImageView) pager.getChildAt(i)).cancelRequest();
            }
        }
        dialog = null;
        Runnable callback = onDismissCallback;
        onDismissCallback = null;
        if (callback != null) {
            callback.run();
        }
    }

    /**
     * Crop mode ends first, because the crop frame was sized to the previous page's bitmap.
     */
    private void switchTo(int position) {
        if (cropView != null) {
            leaveCropMode();
        }
        currentIndex = position;
        updateSelectButton();
        if (bottomPanel != null) {
            bottomPanel.initBottomPanelWithStyle(images.get(position));
        }
    }

    /**
     * In single mode the plain select label always shows; otherwise a selected image shows a check
     * mark and its 1-based order, e.g. position 0 gives "1".
     */
    private void updateSelectButton() {
        int selected = SelectionContext.getInstance().positionInSelection(images.get(currentIndex));
        if (SelectionContext.getInstance().isSingleMode() || selected < 0) {
            selectButton.setText(R.string.picker_select);
        } else {
            selectButton.setText("\u2713 " + (selected + 1));
        }
    }

    /**
     * Single mode selects the image and closes the viewer. Multi mode toggles: removal goes
     * straight to SelectionContext, while adding goes through select.
     */
    private void onSelectClicked() {
        ImageEntry image = images.get(currentIndex);
        if (SelectionContext.getInstance().isSingleMode()) {
            select(image);
            dismiss();
            return;
        }
        if (SelectionContext.getInstance().positionInSelection(image) >= 0) {
            SelectionContext.getInstance().removeFromSelection(image);
        } else {
            select(image);
        }
        updateSelectButton();
    }

    /**
     * A provider, when set, decides how the pick is handled; SelectionContext is filled directly
     * only when there is no provider.
     */
    private void select(ImageEntry image) {
        if (provider != null) {
            provider.onPhotoSelected(image);
        } else {
            SelectionContext.getInstance().addToSelection(image);
        }
    }

    /**
     * Looks only at the pager's live children; returns null when the current page has not been
     * built yet.
     */
    private ImageViewerImageView currentPage() {
        for (int i = 0; i < pager.getChildCount(); i++) {
            View child = pager.getChildAt(i);
            if (child instanceof ImageViewerImageView && ((ImageViewerImageView) child).getPosition() == currentIndex) {
                return (ImageViewerImageView) child;
            }
        }
        return null;
    }

    /**
     * Redraws the current page with its new style, reloads the panel from it and fires event 3
     * carrying the image.
     */
    private void styleChanged() {
        ImageEntry image = images.get(currentIndex);
        ImageViewerImageView page = currentPage();
        if (page != null) {
            page.displayImage(image);
        }
        if (bottomPanel != null) {
            bottomPanel.initBottomPanelWithStyle(image);
        }
        NotificationCenter.getInstance().fireEvent(3, new Object[]{image});
    }

    /**
     * Creates the StyleEntry on demand, so an edit always has one to write into.
     */
    private StyleEntry currentStyle() {
        return images.get(currentIndex).getOrCreateStyleEntry();
    }

    @Override
    public void onFiltersListItemClick(int pos) {
        // The filter list position is stored as the filter id unchanged.
        currentStyle().filterId = pos;
        styleChanged();
    }

    @Override
    public void onCropClicked() {
        ImageViewerImageView page = currentPage();
        Bitmap bitmap = page == null ? null : page.getBitmap();
        // Cropping needs a loaded bitmap, and a second click while already cropping does nothing.
        if (bitmap == null || cropView != null) {
            return;
        }
        page.getPhotoViewAttacher().update();
        cropView = new ImageCropper.CropView(root.getContext(), false);
        cropView.setImageSize(bitmap.getWidth(), bitmap.getHeight());
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        // Index 1 puts the crop view just above the pager, which is child 0, and below the top bar
        // and panel.
        root.addView(cropView, 1, params);
        bottomPanel.setFiltersPanelVisibility(false, 0);
        bottomPanel.setCropMode(true);
    }

    private void leaveCropMode() {
        root.removeView(cropView);
        cropView = null;
        bottomPanel.setCropMode(false);
    }

    @Override
    public void onCropApplyClicked() {
        if (cropView == null) {
            return;
        }
        RectF r = cropView.getCrop();
        StyleEntry style = currentStyle();
        // The crop is kept as fractions of the uncropped image, 0 to 1. A new crop r is read as
        // fractions of the current crop and composed into it, e.g. old left 0.2 and width 0.5 with
        // r.left 0.4 gives 0.2 + 0.4 * 0.5 = 0.4.
        RectF old = style.crop != null ? style.crop : new RectF(0, 0, 1, 1);
        style.crop = new RectF(old.left + r.left * old.width(), old.top + r.top * old.height(),
                old.left + r.right * old.width(), old.top + r.bottom * old.height());
        leaveCropMode();
        styleChanged();
    }

    @Override
    public void onCropResetClicked() {
        if (cropView != null) {
            leaveCropMode();
        }
        // Checks getStyleEntry first, so clearing the crop never creates an entry for an unstyled
        // image.
        if (images.get(currentIndex).getStyleEntry() != null) {
            currentStyle().crop = null;
        }
        styleChanged();
    }

    @Override
    public void onTextClicked() {
        final EditText edit = new EditText(root.getContext());
        // The style is captured when the dialog opens, so OK writes to that image even if the page
        // has changed since. Trimmed blank input stores an empty string, not null.
        final StyleEntry style = currentStyle();
        edit.setText(style.text);
        new AlertDialog.Builder(root.getContext())
                .setTitle(R.string.picker_text)
                .setView(edit)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        style.text = edit.getText().toString().trim();
                        styleChanged();
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }

    @Override
    public void onEnhanceClicked() {
        StyleEntry style = currentStyle();
        style.enhanced = !style.enhanced;
        styleChanged();
    }

    @Override
    public void onRotateClicked() {
        StyleEntry style = currentStyle();
        // Steps through 0, 90, 180 and 270, then wraps back to 0.
        style.rotation = (style.rotation + 90) % 360;
        if (style.crop != null) {
            RectF c = style.crop;
            // Turns the fractional crop by 90 degrees along with the image, so (l, t, r, b)
            // becomes (1-b, l, 1-t, r); e.g. (0.1, 0.2, 0.3, 0.6) becomes (0.4, 0.1, 0.8, 0.3),
            // swapping width 0.2 and height 0.4.
            style.crop = new RectF(1 - c.bottom, c.left, 1 - c.top, c.right);
        }
        styleChanged();
    }
}
