/*
 * Opens the first topic of a board topic-list reply in BoardTopicViewFragment, using the activity
 * of the stored listener's fragment, or shows the error in a toast on failure.
 */
package com.renlaria.android.fragments.settingscoffee;

import android.widget.Toast;

import com.renlaria.android.api.BoardTopic;
import com.renlaria.android.api.Callback;
import com.renlaria.android.api.VKAPIRequest;
import com.renlaria.android.api.board.BoardGetTopics;
import com.renlaria.android.fragments.discussions.BoardTopicViewFragment;

class CoffeeAboutFaqTopicCallback implements Callback<BoardGetTopics.Result> {
    final CoffeeAboutFaqListener listener;

    CoffeeAboutFaqTopicCallback(CoffeeAboutFaqListener listener) {
        this.listener = listener;
    }

    public void success(BoardGetTopics.Result _result) {
        BoardTopic topic = _result.topics.get(0);
        // Only the lowest flag bit decides the closed state: flags 3 gives 3 & 1 = 1, so the topic
        // is closed; flags 2 gives 0, so it is open.
        new BoardTopicViewFragment.Builder(32511974, 78466802, topic.title).setIsClosed((topic.flags & 1) > 0).go(this.listener.fragment.getActivity());
    }

    public void fail(VKAPIRequest.VKErrorResponse error) {
        // The message uses the error's string form.
        Toast.makeText(this.listener.fragment.getActivity(), "Err: " + error, Toast.LENGTH_SHORT).show();
    }
}
