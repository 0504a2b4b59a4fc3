/*
 * Runnable that dismisses the given ProgressDialog when run; the SettingsProgress owner is stored
 * but is not read here.
 */
package com.renlaria.android.fragments;

import android.app.ProgressDialog;

class SettingsProgressDismissRunnable
    implements Runnable
{

    SettingsProgressDismissRunnable(SettingsProgress parent, ProgressDialog progressdialog)
    {
        outer = parent;
        progressDialog = progressdialog;
    }

    final SettingsProgress outer;
    private final ProgressDialog progressDialog;

    public void run()
    {
        progressDialog.dismiss();
    }
}
