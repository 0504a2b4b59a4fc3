package com.renlaria.android.fragments;

import android.app.Fragment;

import com.renlaria.android.AudioFile;
import com.renlaria.android.api.SimpleCallback;
import com.renlaria.android.api.VKAPIRequest;
import com.renlaria.android.data.VKList;

class AudioListDisplayCallback extends SimpleCallback<VKList<AudioFile>> {
    final AudioListActionListener outer;
    
    AudioListDisplayCallback(AudioListActionListener outer, Fragment fragment) {
        super(fragment);
        this.outer = outer;
    }
    
    @Override
    public void success(VKList<AudioFile> result) {
        // The whole display list is replaced by the result, then shown from the top.
        outer.fragment.displayList.clear();
        outer.fragment.displayList.addAll(result);
        outer.fragment.adapter.notifyDataSetChanged();
        outer.fragment.showContent();
        outer.fragment.currentRequest = null;
        outer.fragment.list.getLayoutManager().scrollToPosition(0);
        AudioListFragment.setProgressPosition(outer.fragment, -1);
        // refreshDone runs only while a pull-to-refresh is in progress.
        if (outer.fragment.refreshing) {
            outer.fragment.refreshDone();
            try {
                outer.fragment.currentPlaylist = 1;
            } catch (Exception ex) {}
        }
    }
    
    @Override
    public void fail(VKAPIRequest.VKErrorResponse error) {
        // The failed request is kept for a retry and the current one is reset before the base
        // class handles the error.
        outer.fragment.errorRequest = outer.fragment.currentRequest;
        outer.fragment.currentRequest = null;
        super.fail(error);
    }
}
