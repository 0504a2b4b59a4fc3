/*
 * Opens the first topic from a board topic-list reply in BoardTopicViewFragment, marked closed
 * when the lowest flag bit is set, using the activity of the fragment behind the stored listener.
 * A failed request shows a short toast.
 */
package com.renlaria.android.fragments.settingscoffee;

import android.widget.Toast;

import com.renlaria.android.api.BoardTopic;
import com.renlaria.android.api.Callback;
import com.renlaria.android.api.VKAPIRequest;
import com.renlaria.android.api.board.BoardGetTopics;
import com.renlaria.android.fragments.discussions.BoardTopicViewFragment;

class CoffeeAboutOperatorTopicCallback implements Callback<BoardGetTopics.Result> {
    final CoffeeAboutOperatorListener listener;

    CoffeeAboutOperatorTopicCallback(CoffeeAboutOperatorListener listener) {
        this.listener = listener;
    }

    public void success(BoardGetTopics.Result _result) {
        BoardTopic topic = _result.topics.get(0);
        // Only the first number differs from the FAQ and donors callbacks; the second is shared.
        new BoardTopicViewFragment.Builder(32469138, 78466802, topic.title).setIsClosed((topic.flags & 1) > 0).go(this.listener.fragment.getActivity());
    }

    public void fail(VKAPIRequest.VKErrorResponse error) {
        Toast.makeText(this.listener.fragment.getActivity(), "Err: " + error, Toast.LENGTH_SHORT).show();
    }
}
