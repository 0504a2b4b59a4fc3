/*
 * Shows the project info preference screen. On attach it sets up the action bar and title, and in
 * onCreate it inflates the preference XML and gives each of five keyed preferences a click
 * handler. Two handlers open ProfileFragment with fixed ids. Two fetch a fixed board topic and
 * open it, one through BugReportTopicClickListener and one inline, and the last shows a donation
 * dialog whose neutral button fetches and opens a third topic. Every topic open takes the same
 * path: the request runs, the success callback builds arguments from the first topic and calls
 * Navigate.to, and a failure shows a toast.
 */
package com.renlaria.android.fragments;

import android.app.ActionBar;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.renlaria.android.Navigate;
import com.renlaria.android.R;
import com.renlaria.android.VKAlertDialog;
import com.renlaria.android.VKApplication;
import com.renlaria.android.api.APIRequest;
import com.renlaria.android.api.BoardTopic;
import com.renlaria.android.api.Callback;
import com.renlaria.android.api.board.BoardGetTopics;

public class SettingsFragmentProj extends PreferenceFragment {

    private SharedPreferences prefs;

    /**
     * Switches the action bar to standard navigation with a visible title, so the title set just
     * below is shown.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        activity.getActionBar().setDisplayShowTitleEnabled(true);
        activity.getActionBar().setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
        getActivity().setTitle("О проекте");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reads the default preferences through the application context rather than the activity,
        // so the instance does not depend on which activity hosts the fragment.
        prefs = PreferenceManager.getDefaultSharedPreferences(VKApplication.context);
        // Must run before the findPreference calls below, which look up keys defined in this XML
        // and would get null without it.
        addPreferencesFromResource(R.xml.preferencesCoffeeProj);

        // Opens ProfileFragment for the fixed id given under "id"; the sign of the value is passed
        // through unchanged.
        findPreference("goAPIdog").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                Bundle args = new Bundle();
                args.putInt("id", -51843784);
                Navigate.to("ProfileFragment", args, getActivity());
                // Returning true marks the click as handled.
                return true;
            }
        });
        findPreference("goOPERATOR").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                Bundle args = new Bundle();
                args.putInt("id", 70312040);
                Navigate.to("ProfileFragment", args, getActivity());
                return true;
            }
        });
        // Fetching and navigating are delegated to BugReportTopicClickListener, which passes this
        // fragment on to BugReportTopicCallback for the activity.
        findPreference("goFUCKYOU").setOnPreferenceClickListener(new BugReportTopicClickListener(this));
        findPreference("goPowerModif").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                // The callback is set before exec starts the request, and wrapProgress is given
                // the activity before that.
                new BoardGetTopics(78466802, 32511974).setCallback(new Callback<BoardGetTopics.Result>() {
                    @Override
                    public void success(BoardGetTopics.Result result) {
                        // As in the other topic callbacks, only the first returned topic is used.
                        BoardTopic topic = result.topics.get(0);
                        Bundle args = new Bundle();
                        args.putCharSequence("title", topic.title);
                        args.putInt("gid", 78466802);
                        // The tid is fixed here instead of being read from the result, so it must
                        // equal the id passed to BoardGetTopics above.
                        args.putInt("tid", 32511974);
                        // flag bit 1 marks a closed topic
                        if ((topic.flags & 1) > 0)
                            args.putInt("is_closed", 1);
                        // The outer instance is named explicitly because this code runs inside an
                        // anonymous Callback, where a bare getActivity is not in scope.
                        Navigate.to("BoardTopicViewFragment", args, SettingsFragmentProj.this.getActivity());
                    }

                    @Override
                    public void fail(APIRequest.ErrorResponse e) {
                        // On failure the error's string form is shown in a short toast and no
                        // navigation happens.
                        Toast.makeText(SettingsFragmentProj.this.getActivity(), "Err: " + e, Toast.LENGTH_SHORT).show();
                    }
                }).wrapProgress(SettingsFragmentProj.this.getActivity()).exec();
                return true;
            }
        });
        findPreference("donateInfo").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                // The text view is built in code and used as the dialog's whole content in place
                // of a plain message.
                final TextView showText = new TextView(SettingsFragmentProj.this.getActivity());
                showText.setGravity(Gravity.CENTER);
                // The one-argument setTextSize takes scaled pixels, so this size follows the
                // user's font scale.
                showText.setTextSize(14);
                showText.setText("\n" +
                        "Вы можете оказать материальную помощь по этим реквизитам:\n" +
                        "\n" +
                        "MasterCard (Приват24): 0000 0000 0000 0000 (Иванов Иван Иванович)\n" +
                        "\n" +
                        "Qiwi: +000000000000\n" +
                        "\n" +
                        "WebMoney:\n" +
                        "Z000000000000\n" +
                        "R000000000000\n" +
                        "U000000000000\n" +
                        "B000000000000\n" +
                        "\n" +
                        "Каждый, кто пожертвовал в сумме больше 50 гривен / 120 рублей, получает верификационную галочку в приложении VK Coffee, а у кого в сумме 70 гривен / 170 рублей - к тому же будет добавлен в список меценатов проекта, который расположен здесь.\n" +
                        "\n" +
                        "Подробнее в паблике SAMPLE_PUBLIC");
                // Selectable text lets the user copy the payment details straight from the dialog.
                showText.setTextIsSelectable(true);
                VKAlertDialog.Builder alertDialog = new VKAlertDialog.Builder(SettingsFragmentProj.this.getActivity());
                // The neutral button repeats the fetch-and-open flow for topic 32455377, with its
                // own anonymous callback.
                alertDialog.setView(showText).setTitle("Информация поддержки").setNeutralButton("Перейти в топик", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        new BoardGetTopics(78466802, 32455377).setCallback(new Callback<BoardGetTopics.Result>() {
                            @Override
                            public void success(BoardGetTopics.Result result) {
                                BoardTopic topic = result.topics.get(0);
                                Bundle args = new Bundle();
                                args.putCharSequence("title", topic.title);
                                args.putInt("gid", 78466802);
                                args.putInt("tid", 32455377);
                                // flag bit 1 marks a closed topic
                                if ((topic.flags & 1) > 0)
                                    args.putInt("is_closed", 1);
                                // Navigation uses the fragment's current activity, since the
                                // dialog's own context is not passed in.
                                Navigate.to("BoardTopicViewFragment", args, SettingsFragmentProj.this.getActivity());
                            }

                            @Override
                            public void fail(APIRequest.ErrorResponse e) {
                                Toast.makeText(SettingsFragmentProj.this.getActivity(), "Err: " + e, Toast.LENGTH_SHORT).show();
                            }
                        }).wrapProgress(SettingsFragmentProj.this.getActivity()).exec();
                    }
                })
                        .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {

                    }
                })
                        .show();
                // The click counts as handled once the dialog is shown.
                return true;
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Takes the list view built by PreferenceFragment and only paints its background white, so
        // the default preference layout is kept.
        View v = super.onCreateView(inflater, container, savedInstanceState);
        v.setBackgroundColor(Color.WHITE);
        return v;
    }

    @Override
    public void onResume() {
        super.onResume();
    }
}
