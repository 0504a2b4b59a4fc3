package com.renlaria.android.fragments;

import android.preference.Preference;

import com.renlaria.android.api.board.BoardGetTopics;

/**
 * Click handler for "goFUCKYOU". It fetches topic 32469138 in group 78466802 and passes the result
 * to BugReportTopicCallback.
 */
class BugReportTopicClickListener implements Preference.OnPreferenceClickListener {
    final SettingsFragmentProj fragment;

    BugReportTopicClickListener(SettingsFragmentProj fragment) {
        this.fragment = fragment;
    }

    public boolean onPreferenceClick(Preference preference) {
        new BoardGetTopics(78466802, 32469138)
            .setCallback(new BugReportTopicCallback(this))
            .wrapProgress(fragment.getActivity())
            .exec();
        return true;
    }
}
