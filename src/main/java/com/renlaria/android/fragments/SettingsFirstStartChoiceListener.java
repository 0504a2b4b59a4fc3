/*
 * Click listener for the single-choice list built by SettingsFragment.selectFirstStart: the tapped
 * index becomes the "firstOpenApp" preference and the dialog is hidden.
 */
package com.renlaria.android.fragments;

import android.content.DialogInterface;
import android.preference.PreferenceManager;

import com.renlaria.android.VKApplication;

class SettingsFirstStartChoiceListener
    implements android.content.DialogInterface.OnClickListener
{

    SettingsFirstStartChoiceListener(SettingsFragment fragment)
    {
        this.fragment = fragment;
    }

    /**
     * which is the zero-based position of the tapped item. Indices 0 to 8 each store that same
     * number with a synchronous commit, so tapping the third item stores 2. Any other index writes
     * nothing and leaves the dialog open.
     */
    public void onClick(DialogInterface dialog, int which)
    {
        if(which == 0)
        {
            PreferenceManager.getDefaultSharedPreferences(VKApplication.context).edit().putInt("firstOpenApp", 0).commit();
            // alertFirstStart is assigned in selectFirstStart before show(), so it is already set
            // when a click arrives. hide() keeps the dialog object, and the next selectFirstStart
            // builds a new one.
            fragment.alertFirstStart.hide();
        } else
        if(which == 1)
        {
            PreferenceManager.getDefaultSharedPreferences(VKApplication.context).edit().putInt("firstOpenApp", 1).commit();
            fragment.alertFirstStart.hide();
        } else
        if(which == 2)
        {
            PreferenceManager.getDefaultSharedPreferences(VKApplication.context).edit().putInt("firstOpenApp", 2).commit();
            fragment.alertFirstStart.hide();
        } else
        if(which == 3)
        {
            PreferenceManager.getDefaultSharedPreferences(VKApplication.context).edit().putInt("firstOpenApp", 3).commit();
            fragment.alertFirstStart.hide();
        } else
        if(which == 4)
        {
            PreferenceManager.getDefaultSharedPreferences(VKApplication.context).edit().putInt("firstOpenApp", 4).commit();
            fragment.alertFirstStart.hide();
        } else
        if(which == 5)
        {
            PreferenceManager.getDefaultSharedPreferences(VKApplication.context).edit().putInt("firstOpenApp", 5).commit();
            fragment.alertFirstStart.hide();
        } else
        if(which == 6)
        {
            PreferenceManager.getDefaultSharedPreferences(VKApplication.context).edit().putInt("firstOpenApp", 6).commit();
            fragment.alertFirstStart.hide();
        } else
        if(which == 7)
        {
            PreferenceManager.getDefaultSharedPreferences(VKApplication.context).edit().putInt("firstOpenApp", 7).commit();
            fragment.alertFirstStart.hide();
        } else
        if(which == 8)
        {
            PreferenceManager.getDefaultSharedPreferences(VKApplication.context).edit().putInt("firstOpenApp", 8).commit();
            fragment.alertFirstStart.hide();
        }
    }

    /**
     * Read for alertFirstStart here, and by SettingsFirstStartChoiceLoginHandler through outer for
     * getActivity and loginMulti.
     */
    final SettingsFragment fragment;
}
