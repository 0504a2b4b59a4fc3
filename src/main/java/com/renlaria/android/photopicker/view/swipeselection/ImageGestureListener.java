/*
 * ImageTouchListener calls setTouchedView on each down and onTouchFinished on up or cancel, and
 * the GestureDetector callbacks arrive in between. holderOf finds the touched cell's holder by
 * walking up view tags. Once a mainly sideways scroll starts a swipe, the grid is told not to
 * intercept touches, so it stops scrolling. apply then turns each grid position under the finger
 * into an image index by subtracting the headers.
 */
package com.renlaria.android.photopicker.view.swipeselection;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewParent;
import android.widget.AbsListView;
import android.widget.AdapterView;

import com.renlaria.android.photopicker.adapter.ImagePickAdapter;
import com.renlaria.android.photopicker.controller.SelectionContext;
import com.renlaria.android.photopicker.model.ImageEntry;

import java.util.ArrayList;

/**
 * Taps on a cell open it (or press its check), a sideways swipe selects or deselects every cell
 * the finger passes, as the first cell's state decides.
 */
public class ImageGestureListener implements GestureDetector.OnGestureListener {
    /**
     * In the grid's order, starting just after the header positions.
     */
    private final ArrayList<ImageEntry> images;
    private final int headersCount;

    private ImageTouchListener touchListener;
    private View touchedView;
    private boolean swiping;
    /**
     * Copied from the first cell's isChecked when a swipe starts; true adds every cell the finger
     * passes, false removes it.
     */
    private boolean selecting;
    /**
     * The last grid position handled, so staying inside one cell does the work once; it is reset
     * on every down.
     */
    private int lastPosition = AdapterView.INVALID_POSITION;

    public ImageGestureListener(ArrayList<ImageEntry> images, int headersCount) {
        this.images = images;
        this.headersCount = headersCount;
    }

    public void bindTouchListener(ImageTouchListener touchListener) {
        this.touchListener = touchListener;
    }

    void setTouchedView(View view) {
        touchedView = view;
        swiping = false;
        lastPosition = AdapterView.INVALID_POSITION;
    }

    void onTouchFinished() {
        ImagePickAdapter.ImageViewHolder holder = holderOf(touchedView);
        // Gives interception back to the grid only if a swipe took it away.
        if (swiping && holder != null && holder.main.getParent() != null) {
            holder.main.getParent().requestDisallowInterceptTouchEvent(false);
        }
        swiping = false;
    }

    /**
     * Touches on a child inside a cell, such as its check, still find the cell's holder on an
     * ancestor's tag.
     */
    private static ImagePickAdapter.ImageViewHolder holderOf(View view) {
        while (view != null) {
            if (view.getTag() instanceof ImagePickAdapter.ImageViewHolder) {
                return (ImagePickAdapter.ImageViewHolder) view.getTag();
            }
            ViewParent parent = view.getParent();
            view = parent instanceof View ? (View) parent : null;
        }
        return null;
    }

    @Override
    public boolean onDown(MotionEvent e) {
        // Returning true on down keeps the detector delivering the rest of the gesture.
        return true;
    }

    @Override
    public void onShowPress(MotionEvent e) {
    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        ImagePickAdapter.ImageViewHolder holder = holderOf(touchedView);
        if (holder == null) {
            return false;
        }
        // A tap on a child view of the cell performs that child's click; a tap on the cell itself
        // goes to the item click listener, with the position also passed as the id.
        if (touchedView != holder.main) {
            touchedView.performClick();
        } else if (holder.main.getParent() instanceof AdapterView && holder.getOnItemClickListener() != null) {
            holder.getOnItemClickListener().onItemClick((AdapterView<?>) holder.main.getParent(), holder.main, holder.position, holder.position);
        }
        return true;
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        ImagePickAdapter.ImageViewHolder holder = holderOf(touchedView);
        if (holder == null || !(holder.main.getParent() instanceof AbsListView)) {
            return false;
        }
        AbsListView grid = (AbsListView) holder.main.getParent();
        if (!swiping) {
            // A swipe starts only when sideways travel beats vertical travel, e.g. dx 30 and dy 10
            // starts one, while dx 10 and dy 10 leaves the scroll to the grid.
            if (e1 == null || Math.abs(e2.getX() - e1.getX()) <= Math.abs(e2.getY() - e1.getY())) {
                return false;
            }
            swiping = true;
            selecting = holder.isChecked;
            grid.requestDisallowInterceptTouchEvent(true);
            // The starting cell is handled before the cell under the finger.
            apply(holder, holder.position);
        }
        int[] location = new int[2];
        grid.getLocationOnScreen(location);
        // Raw screen coordinates minus the grid's screen position give grid-local points; a gap
        // between cells yields INVALID_POSITION, which apply ignores.
        apply(holder, grid.pointToPosition((int) e2.getRawX() - location[0], (int) e2.getRawY() - location[1]));
        return true;
    }

    private void apply(ImagePickAdapter.ImageViewHolder holder, int position) {
        if (position == AdapterView.INVALID_POSITION || position == lastPosition) {
            return;
        }
        // Recorded before the range check, so a header position also counts as visited.
        lastPosition = position;
        // E.g. with 2 headers, grid position 5 is image 3; header positions give a negative index
        // and are skipped.
        int index = position - headersCount;
        if (index < 0 || index >= images.size()) {
            return;
        }
        if (selecting) {
            SelectionContext.getInstance().addToSelection(images.get(index));
        } else {
            SelectionContext.getInstance().removeFromSelection(images.get(index));
        }
        holder.redrawList();
    }

    @Override
    public void onLongPress(MotionEvent e) {
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        return false;
    }
}
