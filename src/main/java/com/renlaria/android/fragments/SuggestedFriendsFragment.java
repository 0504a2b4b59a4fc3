/*
 * Shows suggested friends on the shared friend-request screen: it sets the title and loads pages
 * through FriendsGetRequests, with true as the third argument.
 */
package com.renlaria.android.fragments;

import android.app.Activity;

import com.renlaria.android.R;
import com.renlaria.android.api.FriendRequest;
import com.renlaria.android.api.SimpleCallback;
import com.renlaria.android.api.friends.FriendsGetRequests;

import java.util.ArrayList;

public class SuggestedFriendsFragment extends AbsFriendRequestsFragment {

    @Override
    public void onAttach(Activity act) {
        super.onAttach(act);
        setTitle(R.string.friends_recommend);
    }

    @Override
    protected void doLoadData(int offset, int count) {
        currentRequest=new FriendsGetRequests(offset, count, true).setCallback(new SimpleCallback<ArrayList<FriendRequest>>(this){
            @Override
            public void success(ArrayList<FriendRequest> reqs) {
                // A non-empty page lets paging continue; an empty one stops it.
                onDataLoaded(reqs, reqs.size()>0);
            }
        }).exec(getActivity());
    }

    @Override
    protected CharSequence getRequestAcceptedText() {
        // After a suggestion is accepted, the "request sent" string is shown.
        return getString(R.string.friend_req_sent);
    }
}
