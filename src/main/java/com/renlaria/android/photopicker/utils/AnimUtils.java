/*
 * Two small view animations: a horizontal shake, and a show or hide that either switches at once
 * or fades.
 */
package com.renlaria.android.photopicker.utils;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.view.View;

import com.renlaria.android.photopicker.core.Dp;

public class AnimUtils {

    public static void shakeBadge(View view) {
        int d = Dp.toPx(10);
        // Keyframes are in px. With d=20 (10 dp at density 2) the view moves 0, -20, 20, -10, 10,
        // 0 over 300 ms.
        ObjectAnimator animator = ObjectAnimator.ofFloat(view, "translationX", 0, -d, d, -d / 2, d / 2, 0);
        animator.setDuration(300);
        animator.start();
    }

    /**
     * Mode 0 switches at once, mode 1 fades in or out over 200 ms. A hidden view keeps its layout.
     */
    public static void setViewVisibility(final View view, final boolean visible, int mode) {
        // Stops any running fade first, so it can't keep changing alpha after this call sets it.
        view.animate().cancel();
        if (mode == 0) {
            view.setAlpha(1f);
            view.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
            return;
        }
        if (visible) {
            view.setAlpha(0f);
            view.setVisibility(View.VISIBLE);
            // Clearing the listener matters because the view's animator keeps it between runs.
            // Without this, the hide listener left by an earlier fade-out would hide the view at
            // the end of this fade-in.
            view.animate().alpha(1f).setDuration(200).setListener(null);
        } else {
            view.animate().alpha(0f).setDuration(200).setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    view.setVisibility(View.INVISIBLE);
                    // Leaves the hidden view at alpha 1, the same as a mode-0 hide does.
                    view.setAlpha(1f);
                }
            });
        }
    }
}
