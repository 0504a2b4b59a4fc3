/*
 * Receives search results, stores them in the fragment's result list and then refreshes the list
 * view. When the fragment's list or activity is gone, it keeps the stored results but skips every
 * view update and error display.
 */
package com.renlaria.android.fragments;

import android.app.Fragment;
import android.view.View;

import com.renlaria.android.AudioFile;
import com.renlaria.android.api.SimpleCallback;
import com.renlaria.android.api.VKAPIRequest;
import com.renlaria.android.data.VKList;

class AudioListSearchCallback extends SimpleCallback<VKList<AudioFile>> {
    final AudioListFragment fragment;
    
    AudioListSearchCallback(AudioListFragment fragment, Fragment activity) {
        super(activity);
        this.fragment = fragment;
    }
    
    @Override
    public void success(VKList<AudioFile> result) {
        // The request is cleared and the results stored before the view check, so they are ready
        // when the view is rebuilt.
        fragment.searchRequest = null;
        fragment.searchResults.clear();
        fragment.searchResults.addAll(result);
        if (fragment.list == null || fragment.getActivity() == null) {
            return;
        }
        fragment.adapter.notifyDataSetChanged();
        // showContent is called only when the refresh layout is not already visible.
        if (fragment.refreshLayout.getVisibility() != View.VISIBLE) {
            fragment.showContent();
        }
        if (fragment.refreshing) {
            fragment.refreshDone();
        }
    }
    
    @Override
    public void fail(VKAPIRequest.VKErrorResponse error) {
        // The current request is kept for a retry even though the failing one is the search
        // request.
        fragment.errorRequest = fragment.currentRequest;
        fragment.searchRequest = null;
        if (fragment.list == null || fragment.getActivity() == null) {
            return;
        }
        super.fail(error);
    }
}
