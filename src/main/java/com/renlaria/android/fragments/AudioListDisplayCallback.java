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
        AudioListFragment.access$38(outer.fragment);
        AudioListFragment.access$39(outer.fragment, null);
        outer.fragment.list.getLayoutManager().scrollToPosition(0);
        AudioListFragment.access$40(outer.fragment, -1);
        // refreshDone runs only when access$36 reports true.
        if (AudioListFragment.access$36(outer.fragment)) {
            outer.fragment.refreshDone();
            try {
                outer.fragment.currentPlaylist = 1;
            } catch (Exception ex) {}
        }
    }
    
    @Override
    public void fail(VKAPIRequest.VKErrorResponse error) {
        // access$42 takes the value of access$35 and access$39 is reset before the base class
        // handles the error.
        AudioListFragment.access$42(outer.fragment,
                AudioListFragment.access$35(outer.fragment));
        AudioListFragment.access$39(outer.fragment, null);
        super.fail(error);
    }
}
