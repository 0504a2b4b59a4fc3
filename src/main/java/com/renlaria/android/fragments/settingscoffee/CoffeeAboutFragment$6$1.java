package com.renlaria.android.fragments.settingscoffee;

import android.content.DialogInterface;

import com.renlaria.android.api.board.BoardGetTopics;

class CoffeeAboutFragment$6$1 implements DialogInterface.OnClickListener {
    final CoffeeAboutFragment$6 listener;

    CoffeeAboutFragment$6$1(CoffeeAboutFragment$6 listener) {
        this.listener = listener;
    }

    public void onClick(DialogInterface dialog, int id) {
        // Fetches topics for this pair, shows progress over the activity, and passes the result to
        // CoffeeAboutFragment$6$1$1.
        new BoardGetTopics(78466802, 32455377).setCallback(new CoffeeAboutFragment$6$1$1(this)).wrapProgress(this.listener.fragment.getActivity()).exec();
    }
}
