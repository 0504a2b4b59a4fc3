package com.renlaria.android.fragments;

class AudioListSearchRefresh implements Runnable {
    final AudioListSearchCallback outer;
    
    AudioListSearchRefresh(AudioListSearchCallback callback) {
        outer = callback;
    }
    
    @Override
    public void run() {
        // The list is updated before the refresh is marked done.
        outer.fragment.updateList();
        AudioListFragment.access$38(outer.fragment);
        if (AudioListFragment.access$36(outer.fragment)) {
            outer.fragment.refreshDone();
        }
    }
}
