/*
 * Preference click listener that opens a non-cancelable debug dialog listing storage paths, their
 * write and execute flags and the customDirCh preference. Only its OK button, whose listener does
 * nothing, closes it.
 */
package com.renlaria.android.fragments;

import android.app.AlertDialog;
import android.os.Environment;
import android.preference.Preference;
import android.preference.PreferenceManager;

import com.renlaria.android.DirSelect;
import com.renlaria.android.VKAlertDialog;
import com.renlaria.android.VKApplication;

import java.io.File;

class SettingsChangePathPermListener
    implements Preference.OnPreferenceClickListener
{

    /**
     * api and now are captured once when SettingsFragment.onCreate builds the listener, so their
     * flags describe those File objects, not later changes of the custom directory.
     */
    SettingsChangePathPermListener(SettingsFragment fragment, File api, File now)
    {
        this.fragment = fragment;
        this.api = api;
        this.now = now;
    }

    // Shows storage directories and their write/execute permissions for debugging
    public boolean onPreferenceClick(Preference preference)
    {
        com.renlaria.android.VKAlertDialog.Builder builder = new com.renlaria.android.VKAlertDialog.Builder(fragment.getActivity());
        // setWritable runs before the message is built, so the SCE write flag shown is the state
        // after this attempt.
        fragment.SCE.setWritable(true, false);
        // The NOW line prints DirSelect.getCustomState() freshly, while the flags under it come
        // from the captured now file.
        AlertDialog alert = builder.setTitle("\u0418\u043D\u0444\u043E\u0440\u043C\u0430\u0446\u0438\u044F \u0434\u043B\u044F \u0434\u0435\u0431\u0430\u0433\u0430").setMessage((new StringBuilder()).append("DIRECTORY INFO\nAPI: ").append(Environment.getExternalStorageDirectory()).append("\nPM: W ").append(api.canWrite()).append("  E ").append(api.canExecute()).append("\nSCE: ").append(fragment.SCE).append("\nPM: W ").append(fragment.SCE.canWrite()).append("  E ").append(fragment.SCE.canExecute()).append("\nPRS: ").append(DirSelect.getParsedEXT()).append("\nNOW: ").append(DirSelect.getCustomState()).append("\nPM: W ").append(now.canWrite()).append("  E ").append(now.canExecute()).append("\nCUR CH:").append(PreferenceManager.getDefaultSharedPreferences(VKApplication.context).getBoolean("customDirCh", false)).toString()).setCancelable(false).setPositiveButton("OK", new SettingsChangePathPermOkListener(this)).create();
        alert.show();
        return true;
    }

    final SettingsFragment fragment;
    private final File api;
    private final File now;


}
