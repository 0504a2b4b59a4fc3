package com.renlaria.android.fragments;

import android.os.Bundle;
import android.widget.Toast;

import com.renlaria.android.Navigate;
import com.renlaria.android.api.APIRequest;
import com.renlaria.android.api.BoardTopic;
import com.renlaria.android.api.Callback;
import com.renlaria.android.api.board.BoardGetTopics;

/**
 * Follows the same steps as BugReportTopicCallback, but for topic 32455377, the topic the support
 * dialog's neutral button opens. The activity is reached through callback.listener.fragment.
 */
class SupportTopicCallback implements Callback<BoardGetTopics.Result> {
    final BugReportTopicCallback callback;

    SupportTopicCallback(BugReportTopicCallback callback) {
        this.callback = callback;
    }

    public void success(BoardGetTopics.Result result) {
        // This expects at least one topic in the result, because get(0) throws on an empty list.
        BoardTopic topic = result.topics.get(0);
        Bundle args = new Bundle();
        args.putCharSequence("title", topic.title);
        args.putInt("gid", 78466802);
        args.putInt("tid", 32455377);
        // flag bit 1 marks a closed topic
        if ((topic.flags & 1) > 0)
            args.putInt("is_closed", 1);
        Navigate.to("BoardTopicViewFragment", args, callback.listener.fragment.getActivity());
    }

    public void fail(APIRequest.ErrorResponse e) {
        Toast.makeText(callback.listener.fragment.getActivity(), "Err: " + e, Toast.LENGTH_SHORT).show();
    }
}
