/*
 * Rebuilds the list from the fragment's data, shows the content and ends any pull-to-refresh that
 * is running.
 */
package com.renlaria.android.fragments;

class AudioListSearchRefresh implements Runnable {
    final AudioListSearchCallback outer;
    
    AudioListSearchRefresh(AudioListSearchCallback callback) {
        outer = callback;
    }
    
    @Override
    public void run() {
        outer.fragment.updateList();
        outer.fragment.showContent();
        if (outer.fragment.refreshing) {
            outer.fragment.refreshDone();
        }
    }
}
