/*
 * Handles the topic-list reply for the donors entry. On success it opens the first returned topic
 * in BoardTopicViewFragment, marked closed when the lowest bit of its flags is set; on failure it
 * shows a short toast with the error. The activity is reached through
 * dialogListener.listener.fragment.
 */
package com.renlaria.android.fragments.settingscoffee;

import android.widget.Toast;

import com.renlaria.android.api.BoardTopic;
import com.renlaria.android.api.Callback;
import com.renlaria.android.api.VKAPIRequest;
import com.renlaria.android.api.board.BoardGetTopics;
import com.renlaria.android.fragments.discussions.BoardTopicViewFragment;

class CoffeeAboutDonorsTopicCallback implements Callback<BoardGetTopics.Result> {
    final CoffeeAboutDonorsTopicListener dialogListener;

    CoffeeAboutDonorsTopicCallback(CoffeeAboutDonorsTopicListener dialogListener) {
        this.dialogListener = dialogListener;
    }

    public void success(BoardGetTopics.Result _result) {
        // Assumes the result holds at least one topic.
        BoardTopic topic = _result.topics.get(0);
        // These two numbers must match the ones passed to BoardGetTopics in
        // CoffeeAboutDonorsTopicListener, which takes them in the reverse order.
        new BoardTopicViewFragment.Builder(32455377, 78466802, topic.title).setIsClosed((topic.flags & 1) > 0).go(this.dialogListener.listener.fragment.getActivity());
    }

    public void fail(VKAPIRequest.VKErrorResponse error) {
        Toast.makeText(this.dialogListener.listener.fragment.getActivity(), "Err: " + error, Toast.LENGTH_SHORT).show();
    }
}
