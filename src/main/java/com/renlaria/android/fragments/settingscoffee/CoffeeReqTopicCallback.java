/*
 * Handles the result of a board-topics request for the given fragment. On failure it shows the
 * error in a toast. On success it opens the first returned topic in a board view, marked closed
 * when the topic's flags say so.
 */
package com.renlaria.android.fragments.settingscoffee;

import android.widget.Toast;

import com.renlaria.android.api.BoardTopic;
import com.renlaria.android.api.Callback;
import com.renlaria.android.api.VKAPIRequest;
import com.renlaria.android.api.board.BoardGetTopics;
import com.renlaria.android.fragments.discussions.BoardTopicViewFragment;

class CoffeeReqTopicCallback implements Callback<BoardGetTopics.Result> {

    final CoffeeReqFragment fragment;

    CoffeeReqTopicCallback(CoffeeReqFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void fail(VKAPIRequest.VKErrorResponse error) {
        Toast.makeText(fragment.getActivity(), "Err: " + error, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void success(BoardGetTopics.Result result) {
        // Only the first returned topic is used. The two numeric ids passed to the Builder are
        // fixed in code, not taken from the result.
        final BoardTopic topic = result.topics.get(0);
        // Flag bit 1 marks a closed topic
        new BoardTopicViewFragment.Builder(32455377, 78466802, topic.title)
                .setIsClosed((topic.flags & 1) > 0)
                .go(fragment.getActivity());
    }
}
