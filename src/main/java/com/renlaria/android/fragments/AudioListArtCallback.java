/*
 * Shows loaded album art in the current child of the fragment's audio panel flipper, going through
 * the progress callback to reach the fragment. Loading failures are ignored.
 */
package com.renlaria.android.fragments;

import android.graphics.Bitmap;
import android.widget.ImageView;
import android.widget.ViewFlipper;

import com.renlaria.android.R;
import com.renlaria.android.cache.AlbumArtRetriever;

class AudioListArtCallback implements AlbumArtRetriever.ImageLoadCallback {
    final AudioListProgressCallback outer;
    
    AudioListArtCallback(AudioListProgressCallback callback) {
        outer = callback;
    }
    
    @Override
    public void onImageLoaded(final Bitmap bmp, int oid, int aid) {
        // post runs the update on the UI thread that owns the root view.
        AudioListFragment.rootView(outer.fragment).post(new Runnable() {
            @Override
            public void run() {
                final ViewFlipper sw = (ViewFlipper) AudioListFragment.rootView(outer.fragment)
                        .findViewById(R.id.audio_panel_switcher);
                // Waits 500 ms before looking up the current flipper child, so the cover goes to
                // whichever panel is showing at that time.
                sw.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        ImageView cover = (ImageView) sw.getCurrentView().findViewById(
                                R.id.audio_panel_cover);
                        cover.setImageBitmap(bmp);
                    }
                }, 500);
            }
        });
    }
    
    /**
     * Nothing changes when art is unavailable, so the cover keeps whatever image it had.
     */
    @Override
    public void notAvailable(int oid, int aid) {}
}
