/*
 * Loads pages of videos through VideoGet with owner 0 and a fixed -1002 argument, and opens a
 * tapped video's comments.
 */
package com.renlaria.android.fragments;

import android.view.View;
import android.widget.AdapterView;

import com.renlaria.android.api.SimpleCallback;
import com.renlaria.android.api.video.VideoGet;

public class FaveVideoListFragment extends AbsVideoListFragment{

    @Override
    protected String getReferer() {
            return "news";
    }

    @Override
    protected void doLoadData(int offset, int count) {
            currentRequest=new VideoGet(0, offset, count, -1002, false)
            .setCallback(new SimpleCallback<VideoGet.Result>(this) {
                    @Override
                    public void success(VideoGet.Result result) {
                            // The second argument is true while the page is non-empty; an empty
                            // page passes false.
                            onDataLoaded(result.list, result.list.size()>0);
                    }})
            .exec(getActivity());
    }

    @Override
    public void onItemClick(AdapterView<?> aview, View view, int pos, long id) {
            // pos indexes the data list directly, with no header offset.
            openVideoComments(data.get(pos));
    }
}
