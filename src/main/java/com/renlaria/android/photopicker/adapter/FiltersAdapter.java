/*
 * Supplies a strip of filter choices taken from ImageProcessor.filters and builds each cell in
 * code as a preview square inside a border, with the filter's name at the bottom. The index in
 * currentFilter marks one cell as chosen. That cell gets a bold, fully opaque name and a visible
 * white border, and every other cell is dimmed. Setting the index only stores it, so cells change
 * only when getView binds them again. The first and last cells get an extra side margin on their
 * outer side.
 */
package com.renlaria.android.photopicker.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.renlaria.android.photopicker.R;
import com.renlaria.android.photopicker.core.Dp;
import com.renlaria.android.photopicker.core.ViewHolder;
import com.renlaria.android.photopicker.imageeditor.Filter;
import com.renlaria.android.photopicker.imageeditor.ImageProcessor;

public class FiltersAdapter extends BaseAdapter {
    private Context context;
    private static final int IMAGE_SIZE = Dp.toPx(75);
    private static final int TEXT_HEIGHT = Dp.toPx(30);
    private static final int SIDE_MARGIN = Dp.toPx(3);
    private static final int DP = Dp.toPx(1);

    /**
     * Index into ImageProcessor.filters of the chosen filter, 0 at start; no range check is made
     * when it is set.
     */
    private int currentFilter = 0;

    /**
     * Image size plus one SIDE_MARGIN on each side; the extra outer margin of the first and last
     * cells is not included.
     */
    public static int getItemWidth() {
        return IMAGE_SIZE + (2 * SIDE_MARGIN);
    }

    public static int getSideMargin() {
        return SIDE_MARGIN;
    }

    public FiltersAdapter(Context context) {
        this.context = context;
    }

    @Override
    public int getCount() {
        return ImageProcessor.filters.length;
    }

    @Override
    public Filter getItem(int position) {
        return ImageProcessor.filters[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    private class Holder extends ViewHolder<Filter> {
        private FrameLayout container;
        private View filterImage;
        private View border;
        private View selectedBorder;
        private TextView filterName;

        @Override
        public View initialize(Context context, int viewType) {
            container = new FrameLayout(context);
            // Middle-cell padding; update sets the padding again on every bind because the first
            // and last cells differ.
            container.setPadding(SIDE_MARGIN, SIDE_MARGIN, SIDE_MARGIN, SIDE_MARGIN);

            filterImage = new View(context);
            FrameLayout.LayoutParams filterImageLP = new FrameLayout.LayoutParams(IMAGE_SIZE, IMAGE_SIZE);
            filterImageLP.gravity = Gravity.CENTER_HORIZONTAL | Gravity.TOP;
            // Both views are top-centred and the border is 2*DP larger, so the border spans 0 to
            // IMAGE_SIZE+2*DP and the image spans DP to IMAGE_SIZE+DP, an inset of DP on every
            // side.
            filterImageLP.topMargin = DP;

            container.addView(filterImage, filterImageLP);


            border = new View(context);
            FrameLayout.LayoutParams borderLP = new FrameLayout.LayoutParams(IMAGE_SIZE + 2 * DP, IMAGE_SIZE + 2 * DP);
            borderLP.gravity = Gravity.CENTER_HORIZONTAL | Gravity.TOP;
            border.setBackgroundResource(R.drawable.white_border_2dp);

            // Added after the image, so the border draws over it.
            container.addView(border, borderLP);

            selectedBorder = new View(context);
            FrameLayout.LayoutParams selectedBorderLP = new FrameLayout.LayoutParams(IMAGE_SIZE + 2 * DP, IMAGE_SIZE + 2 * DP);
            selectedBorderLP.gravity = Gravity.CENTER_HORIZONTAL | Gravity.TOP;
            selectedBorder.setBackgroundResource(R.drawable.selected_border_2dp);

            container.addView(selectedBorder, selectedBorderLP);
            // Takes its drawable state from the container, so its drawable follows the cell's
            // pressed or selected state; update never changes its visibility.
            selectedBorder.setDuplicateParentStateEnabled(true);


            filterName = new TextView(context);
            filterName.setTextColor(0xffffffff);
            filterName.setTextSize(14);
            filterName.setGravity(Gravity.CENTER);

            FrameLayout.LayoutParams filterNameLP = new FrameLayout.LayoutParams(IMAGE_SIZE, TEXT_HEIGHT);
            // Pinned to the container's bottom edge, whatever height the container ends up with.
            filterNameLP.gravity = Gravity.BOTTOM;

            container.addView(filterName, filterNameLP);

            return container;
        }

        @Override
        public void update(Context context, int position, int viewType, Filter data) {
            filterImage.setBackgroundResource(data.previewResId);
            filterName.setText(data.filterName);

            // With a single filter, position 0 is also the last one, but only this first branch
            // runs, so that cell gets the extra margin on its left side only.
            if (position == 0) {
                container.setPadding(2 * SIDE_MARGIN, SIDE_MARGIN, SIDE_MARGIN, SIDE_MARGIN);
            } else if (position == ImageProcessor.filters.length - 1) {
                container.setPadding(SIDE_MARGIN, SIDE_MARGIN, SIDE_MARGIN * 2, SIDE_MARGIN);
            } else {
                container.setPadding(SIDE_MARGIN, SIDE_MARGIN, SIDE_MARGIN, SIDE_MARGIN);
            }

            // The chosen cell is matched by position alone, so a currentFilter outside the range
            // highlights no cell.
            if (currentFilter == position) {
                filterName.setTypeface(null, Typeface.BOLD);
                filterName.setAlpha(1.0f);
                border.setVisibility(View.VISIBLE);
            } else {
                filterName.setTypeface(null, Typeface.NORMAL);
                filterName.setAlpha(0.55f);
                // INVISIBLE rather than GONE, so the border keeps its place in the layout while
                // hidden.
                border.setVisibility(View.INVISIBLE);
            }
        }

        @Override
        public void clear() {

        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup viewGroup) {
        Holder holder;
        // A recycled view carries its Holder in the tag; a view without a tag gets a new Holder.
        if (convertView != null && convertView.getTag() != null)
            holder = (Holder) convertView.getTag();
        else
            holder = new Holder();

        return holder.getView(context, convertView, position, 0, getItem(position));
    }

    public int getCurrentFilter() {
        return currentFilter;
    }

    /**
     * Cells show the new choice only after they are bound again, for example when the list is
     * refreshed.
     */
    public void setCurrentFilter(int currentFilter) {
        this.currentFilter = currentFilter;
    }
}
