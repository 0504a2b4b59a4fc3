/*
 * Forwards playback and buffering progress to the fragment's panel bar and, when one is set, to
 * the bar of the playing list item.
 */
package com.renlaria.android.fragments;

import com.renlaria.android.AudioPlayerService;

class AudioListProgressCallback implements AudioPlayerService.ProgressCallback {
    final AudioListFragment fragment;
    
    AudioListProgressCallback(AudioListFragment fragment) {
        this.fragment = fragment;
    }
    
    @Override
    public void onPlayProgressChanged(int oid, int aid, int played, int pos) {
        fragment.panelProgress.setProgress(played);
        // A list item's progress bar may be absent, so only the panel bar is updated without a
        // check.
        if (fragment.itemProgress != null) {
            fragment.itemProgress.setProgress(played);
        }
    }

    @Override
    public void onBufferProgressChanged(int oid, int aid, int buffered) {
        fragment.panelProgress.setSecondaryProgress(buffered);
    }
}
