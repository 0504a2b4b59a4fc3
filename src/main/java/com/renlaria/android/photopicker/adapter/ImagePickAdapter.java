/*
 * Feeds a photo grid where each cell shows a thumbnail. Unless the shared SelectionContext is in
 * single mode, a cell also shows either an add badge or a highlight with the photo's 1-based place
 * in the selection and a badge that removes it. The grid's first headersCount positions belong to
 * other views, so adapter item p sits at grid position headersCount + p. A single touch listener
 * and gesture detector, built in the constructor, serve every cell. After a selection change,
 * updateViews rebinds only the visible cells by calling getView with each cell's current view.
 */
package com.renlaria.android.photopicker.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Looper;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.renlaria.android.photopicker.R;
import com.renlaria.android.photopicker.controller.SelectionContext;
import com.renlaria.android.photopicker.core.AppContext;
import com.renlaria.android.photopicker.core.Dp;
import com.renlaria.android.photopicker.core.ViewHolder;
import com.renlaria.android.photopicker.model.ImageEntry;
import com.renlaria.android.photopicker.view.ThumbnailImageView;
import com.renlaria.android.photopicker.view.swipeselection.ImageGestureListener;
import com.renlaria.android.photopicker.view.swipeselection.ImageTouchListener;

import java.util.ArrayList;

public class ImagePickAdapter extends BaseAdapter {
    private final ArrayList<ImageEntry> images;

    /**
     * Padding around each cell's contents, which leaves a thin gap between neighbouring
     * thumbnails.
     */
    private final int borderPadding = Dp.toPx(1);

    private final Context context;

    /**
     * Main-thread handler used to defer rebinding until a badge click has been handled.
     */
    private Handler handler = new Handler(Looper.getMainLooper());

    private GridView gridView;
    /**
     * Number of grid positions before the first image; it maps grid positions to indices into
     * images and back.
     */
    private int headersCount;
    private GestureDetector imageGestureDetector;
    private ImageGestureListener onGestureListener;
    private ImageTouchListener onImageTouchListener;

    public ImagePickAdapter(Context context, int headersCount,  ArrayList<ImageEntry> images, GridView list) {
        this.context = context;
        this.images = images;
        this.gridView = list;
        this.headersCount = headersCount;

        // The gesture listener gets the same list and header count as the adapter, so both use the
        // same position offset.
        this.onGestureListener = new ImageGestureListener(images, headersCount);
        this.imageGestureDetector = new GestureDetector(AppContext.getAppContext(), onGestureListener);
        this.imageGestureDetector.setIsLongpressEnabled(false);
        this.onImageTouchListener = new ImageTouchListener();
        this.onImageTouchListener.setImageGestureListener(imageGestureDetector, onGestureListener);
        // The wiring runs both ways: the touch listener holds the detector and the gesture
        // listener, and the gesture listener holds the touch listener; one set of these three
        // objects serves every cell.
        this.onGestureListener.bindTouchListener(onImageTouchListener);
    }

    @Override
    public int getCount() {
        return images.size();
    }

    @Override
    public ImageEntry getItem(int position) {
        return images.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public class ImageViewHolder extends ViewHolder<ImageEntry> {
        public FrameLayout main;
        public ThumbnailImageView image;
        public ImageView checkView;
        public ImageView selectionCountBackgroundView;
        public TextView selectionCountView;
        public View selectionView;
        public int position;
        public ImageEntry imageEntry;

        /**
         * CHECK_SIZE sizes the visible badge, CHECK_BORDER_SIZE adds a band to its left and below
         * it, and CHECK_PADDING sets the margin from the cell's corner.
         */
        final int CHECK_SIZE = Dp.toPx(25);
        final int CHECK_BORDER_SIZE = Dp.toPx(20);
        final int CHECK_PADDING = Dp.toPx(2);

        /**
         * True when the entry is not in the selection, which is the case that shows the add badge.
         */
        public boolean isChecked = false;

        @Override
        public View initialize(Context context, int viewType) {
            image = new ThumbnailImageView(context);
            image.setId(R.id.id_image_thumbnail);

            main = new FrameLayout(context);
            main.setPadding(borderPadding, borderPadding, borderPadding, borderPadding);

            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            lp.gravity = Gravity.CENTER;

            // Children draw in the order they are added (thumbnail, add badge, selection border,
            // count background, count text), so each later one covers the earlier ones.
            main.addView(image, lp);

            checkView = new ImageView(context);
            // Left and bottom padding push the icon into the top-right CHECK_SIZE square of a
            // larger box, so a touch up to CHECK_BORDER_SIZE left of or below the icon still lands
            // on the view.
            checkView.setPadding(CHECK_BORDER_SIZE, 0, 0, CHECK_BORDER_SIZE);

            FrameLayout.LayoutParams checkViewLayoutParams = new FrameLayout.LayoutParams(CHECK_SIZE + CHECK_BORDER_SIZE, CHECK_SIZE + CHECK_BORDER_SIZE);
            checkViewLayoutParams.gravity = Gravity.RIGHT | Gravity.TOP;
            checkViewLayoutParams.setMargins(CHECK_PADDING, CHECK_PADDING, CHECK_PADDING, CHECK_PADDING);
            checkView.setImageResource(R.drawable.ic_photo_check);

            main.addView(checkView, checkViewLayoutParams);

            selectionView = new View(context);
            selectionView.setBackgroundResource(R.drawable.selected_border_filled_2dp);

            FrameLayout.LayoutParams selectionViewLayoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            selectionViewLayoutParams.gravity = Gravity.CENTER;

            main.addView(selectionView, selectionViewLayoutParams);

            selectionCountBackgroundView = new ImageView(context);
            selectionCountBackgroundView.setPadding(CHECK_BORDER_SIZE, 0, 0, CHECK_BORDER_SIZE);

            FrameLayout.LayoutParams selectionCountBackgroundViewLayoutParams = new FrameLayout.LayoutParams(CHECK_SIZE + CHECK_BORDER_SIZE, CHECK_SIZE + CHECK_BORDER_SIZE);
            selectionCountBackgroundViewLayoutParams.gravity = Gravity.RIGHT | Gravity.TOP;
            selectionCountBackgroundViewLayoutParams.setMargins(CHECK_PADDING, CHECK_PADDING, CHECK_PADDING, CHECK_PADDING);
            selectionCountBackgroundView.setImageDrawable(new ColorDrawable(context.getResources().getColor(R.color.bottom_selection)));

            main.addView(selectionCountBackgroundView, selectionCountBackgroundViewLayoutParams);

            selectionCountView = new TextView(context);
            selectionCountView.setTextSize(15);
            selectionCountView.setTypeface(null, Typeface.BOLD);
            selectionCountView.setTextColor(0xffffffff);
            selectionCountView.setGravity(Gravity.CENTER);

            // Sized CHECK_SIZE + CHECK_PADDING with no margins, so the number is centred in the
            // top-right corner over the coloured square.
            FrameLayout.LayoutParams countViewLayoutParams = new FrameLayout.LayoutParams(CHECK_SIZE + CHECK_PADDING, CHECK_SIZE + CHECK_PADDING);
            countViewLayoutParams.gravity = Gravity.RIGHT | Gravity.TOP;
            main.addView(selectionCountView, countViewLayoutParams);

            // The detector is set on the shared touch listener, so the holder that initializes
            // last decides it for every cell; in single mode the listener gets null instead.
            onImageTouchListener.setGestureDetector(SelectionContext.getInstance().isSingleMode() ? null : imageGestureDetector);
            // The cell and both badges share the same listener, so touches on a badge pass through
            // it as well.
            main.setOnTouchListener(onImageTouchListener.toOnTouchListener());
            checkView.setOnTouchListener(onImageTouchListener.toOnTouchListener());
            selectionCountBackgroundView.setOnTouchListener(onImageTouchListener.toOnTouchListener());

            return main;
        }

        @Override
        public void update(Context context, int position, int viewType, final ImageEntry data) {
            // Stores the grid position rather than the adapter index: with 3 headers, item 0 is
            // stored as 3.
            this.position = headersCount + position;
            this.imageEntry = data;

            image.setImage(data, false);

            // A result of -1 takes the not-selected branch; any other value is shown below as
            // value + 1.
            int selection = SelectionContext.getInstance().positionInSelection(data);
            isChecked = selection == -1;

            if (!SelectionContext.getInstance().isSingleMode()) {
                if (isChecked) {
                    checkView.setVisibility(View.VISIBLE);
                    selectionView.setVisibility(View.INVISIBLE);
                    selectionCountBackgroundView.setVisibility(View.INVISIBLE);
                    selectionCountView.setVisibility(View.INVISIBLE);

                    // Listeners are replaced on every bind because a holder moves between entries,
                    // and each closure captures the data of this bind.
                    checkView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Rebinds only when addToSelection returns true; a false result leaves
                            // all cells as they are.
                            if (SelectionContext.getInstance().addToSelection(data)) {
                                // Posted instead of run directly, so the rebinding, which replaces
                                // the click listeners on these same views, happens after this
                                // click has been dispatched.
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        updateViews();
                                    }
                                });
                            }
                        }
                    });
                    // Cleared so that a recycled holder's count badge cannot remove an entry it no
                    // longer shows.
                    selectionCountBackgroundView.setOnClickListener(null);
                } else {
                    checkView.setVisibility(View.INVISIBLE);
                    selectionView.setVisibility(View.VISIBLE);
                    selectionCountBackgroundView.setVisibility(View.VISIBLE);
                    selectionCountView.setVisibility(View.VISIBLE);
                    // Index 0 in the selection shows "1", and index 4 shows "5".
                    selectionCountView.setText(String.valueOf(selection + 1));

                    checkView.setOnClickListener(null);
                    selectionCountBackgroundView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Unlike adding, removal triggers a rebind without checking a result.
                            SelectionContext.getInstance().removeFromSelection(data);
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    updateViews();
                                }
                            });
                        }
                    });
                }
            } else {
                // GONE, so in single mode none of the overlays take up space or receive touches.
                checkView.setVisibility(View.GONE);
                selectionView.setVisibility(View.GONE);
                selectionCountBackgroundView.setVisibility(View.GONE);
                selectionCountView.setVisibility(View.GONE);
            }
        }

        @Override
        public void clear() {

        }

        public void redrawList() {
            updateViews();
        }

        /**
         * Gives code that holds only a holder access to the grid's own item click listener.
         */
        public AdapterView.OnItemClickListener getOnItemClickListener() {
            return gridView.getOnItemClickListener();
        }
    }


    @Override
    public View getView(int position, View view, ViewGroup parent) {
        ImageViewHolder holder;
        // A recycled view carries its ImageViewHolder in the tag; a view without a tag gets a new
        // holder.
        if (view != null && view.getTag() != null)
            holder = (ImageViewHolder) view.getTag();
        else
            holder = new ImageViewHolder();

        return holder.getView(context, view, position, 0, getItem(position));
    }


    /**
     * Rebinds each visible image cell through getView instead of refreshing the whole grid.
     */
    public void updateViews() {
        int first = gridView.getFirstVisiblePosition();
        int last = gridView.getLastVisiblePosition();

        // Starts past any visible headers. With first 0, last 11 and 3 headers, i runs from 3 to
        // 11 and rebinds adapter items 0 to 8 using child views 3 to 11.
        for (int i = Math.max(first, headersCount); i <= last; i++) {
            View item = gridView.getChildAt(i - first);
            if (item != null) {
                // Children without a tag are skipped, and the view getView returns is not attached
                // anywhere here.
                if (item.getTag() != null)
                    getView(i - headersCount, item, gridView);
            }
        }
    }
}
