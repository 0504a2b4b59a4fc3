package com.renlaria.android.fragments;

import android.preference.Preference;

import com.renlaria.android.api.board.BoardGetTopics;

/**
 * Click handler for "goFUCKYOU". It fetches topic 32469138 in group 78466802 and passes the result
 * to FuckYouTopicCallback.
 */
class FuckYouPreferenceClickListener implements Preference.OnPreferenceClickListener {
    final SettingsFragmentProj fragment;

    FuckYouPreferenceClickListener(SettingsFragmentProj being) {
        this.fragment = being;
    }

    public boolean onPreferenceClick(Preference preference) {
        new BoardGetTopics(78466802, 32469138)
            .setCallback(new FuckYouTopicCallback(this))
            .wrapProgress(fragment.getActivity())
            .exec();
        return true;
    }
}
