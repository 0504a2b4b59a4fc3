package com.renlaria.android.fragments.settingscoffee;

import android.widget.Toast;

import com.renlaria.android.api.BoardTopic;
import com.renlaria.android.api.Callback;
import com.renlaria.android.api.VKAPIRequest;
import com.renlaria.android.api.board.BoardGetTopics;
import com.renlaria.android.fragments.discussions.BoardTopicViewFragment;

class CoffeeAboutFragment$6$1$1 implements Callback<BoardGetTopics.Result> {
    final CoffeeAboutFragment$6$1 dialogListener;

    CoffeeAboutFragment$6$1$1(CoffeeAboutFragment$6$1 dialogListener) {
        this.dialogListener = dialogListener;
    }

    public void success(BoardGetTopics.Result _result) {
        // Requires at least one topic in the result; only the first one is opened.
        BoardTopic topic = _result.topics.get(0);
        // These two numbers must match the ones passed to BoardGetTopics in
        // CoffeeAboutFragment$6$1, which takes them in the reverse order.
        new BoardTopicViewFragment.Builder(32455377, 78466802, topic.title).setIsClosed((topic.flags & 1) > 0).go(this.dialogListener.listener.fragment.getActivity());
    }

    public void fail(VKAPIRequest.VKErrorResponse error) {
        // Reaches the activity through the dialog listener and then its fragment.
        Toast.makeText(this.dialogListener.listener.fragment.getActivity(), "Err: " + error, 0).show();
    }
}
