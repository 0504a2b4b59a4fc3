package com.renlaria.android.fragments;

import android.app.ProgressDialog;

class SettingsFragment$4$1
    implements Runnable
{

    SettingsFragment$4$1(SettingsFragment$4 parent, ProgressDialog progressdialog)
    {
        outer = parent;
        progressDialog = progressdialog;
    }

    final SettingsFragment$4 outer;
    private final ProgressDialog progressDialog;

    public void run()
    {
        progressDialog.dismiss();
    }
}
