package com.renlaria.android.fragments.settingscoffee;

import android.content.DialogInterface;

import com.renlaria.android.api.board.BoardGetTopics;

class CoffeeAboutDonorsTopicListener implements DialogInterface.OnClickListener {
    final CoffeeAboutDonorsListener listener;

    CoffeeAboutDonorsTopicListener(CoffeeAboutDonorsListener listener) {
        this.listener = listener;
    }

    public void onClick(DialogInterface dialog, int id) {
        // Fetches topics for this pair, shows progress over the activity, and passes the result to
        // CoffeeAboutDonorsTopicCallback.
        new BoardGetTopics(78466802, 32455377).setCallback(new CoffeeAboutDonorsTopicCallback(this)).wrapProgress(this.listener.fragment.getActivity()).exec();
    }
}
