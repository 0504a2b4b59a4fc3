/*
 * toOnTouchListener always returns the same listener object, so it can be set on every cell.
 * setImageGestureListener supplies both the detector and the gesture listener, while
 * setGestureDetector replaces only the detector.
 */
package com.renlaria.android.photopicker.view.swipeselection;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

/**
 * One touch listener for every cell of the grid, feeding the shared gesture detector. Without a
 * detector the touch goes on to the grid as usual.
 */
public class ImageTouchListener {
    private GestureDetector gestureDetector;
    private ImageGestureListener gestureListener;

    private final View.OnTouchListener onTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if (gestureDetector == null || gestureListener == null) {
                return false;
            }
            if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
                // Bound before the detector sees the down, so each callback already knows the
                // touched cell.
                gestureListener.setTouchedView(v);
            }
            gestureDetector.onTouchEvent(event);
            if (event.getActionMasked() == MotionEvent.ACTION_UP || event.getActionMasked() == MotionEvent.ACTION_CANCEL) {
                // Runs after the detector has seen the up, so onSingleTapUp still finds
                // touchedView and swiping set.
                gestureListener.onTouchFinished();
            }
            // Consumes every event while active, so taps reach cells only through onSingleTapUp.
            return true;
        }
    };

    public void setImageGestureListener(GestureDetector gestureDetector, ImageGestureListener gestureListener) {
        this.gestureDetector = gestureDetector;
        this.gestureListener = gestureListener;
    }

    public void setGestureDetector(GestureDetector gestureDetector) {
        this.gestureDetector = gestureDetector;
    }

    public View.OnTouchListener toOnTouchListener() {
        return onTouchListener;
    }
}
