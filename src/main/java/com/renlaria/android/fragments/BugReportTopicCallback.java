/*
 * Turns a topic fetch result into navigation: on success it builds the topic view's arguments from
 * the first returned topic and opens BoardTopicViewFragment, and on failure it shows a short toast
 * with the error.
 */
package com.renlaria.android.fragments;

import android.os.Bundle;
import android.widget.Toast;

import com.renlaria.android.Navigate;
import com.renlaria.android.api.APIRequest;
import com.renlaria.android.api.BoardTopic;
import com.renlaria.android.api.Callback;
import com.renlaria.android.api.board.BoardGetTopics;

/**
 * Opens the fetched topic in BoardTopicViewFragment. The fixed gid and tid must match the ids that
 * BugReportTopicClickListener requests.
 */
class BugReportTopicCallback implements Callback<BoardGetTopics.Result> {
    final BugReportTopicClickListener listener;

    BugReportTopicCallback(BugReportTopicClickListener listener) {
        this.listener = listener;
    }

    public void success(BoardGetTopics.Result result) {
        // Only the first topic is read, so the response is expected to hold at least one.
        BoardTopic topic = result.topics.get(0);
        Bundle args = new Bundle();
        args.putCharSequence("title", topic.title);
        args.putInt("gid", 78466802);
        args.putInt("tid", 32469138);
        // flag bit 1 marks a closed topic
        if ((topic.flags & 1) > 0)
            args.putInt("is_closed", 1);
        // The activity is reached through the click listener's fragment, which must still be
        // attached when the response arrives.
        Navigate.to("BoardTopicViewFragment", args, listener.fragment.getActivity());
    }

    public void fail(APIRequest.ErrorResponse e) {
        Toast.makeText(listener.fragment.getActivity(), "Err: " + e, Toast.LENGTH_SHORT).show();
    }
}
