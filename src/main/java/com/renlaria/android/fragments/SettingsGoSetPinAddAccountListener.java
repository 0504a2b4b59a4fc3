/*
 * Opens the add-account dialog, reusing the name, login and password fields and their layout
 * handed in by SettingsGoSetPinListener. Its add button goes to
 * SettingsGoSetPinAddAccountSaveListener with the account count and editor captured here. The
 * created dialog is stored in the fragment's alertloginpass field before it is shown, so the
 * fragment keeps a reference to it.
 */
package com.renlaria.android.fragments;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.widget.EditText;
import android.widget.LinearLayout;

class SettingsGoSetPinAddAccountListener implements DialogInterface.OnClickListener {
    final SettingsGoSetPinListener outer;

    private final LinearLayout layout;
    private final EditText name;
    private final EditText login;
    private final EditText pass;
    /**
     * The number of accounts known when this listener was built; the new account goes into slot
     * count + 1.
     */
    private final int count;
    private final SharedPreferences.Editor editor;

    SettingsGoSetPinAddAccountListener(SettingsGoSetPinListener outer, LinearLayout layout, EditText name, EditText login, EditText pass, int count, SharedPreferences.Editor editor) {
        this.outer    = outer;
        this.layout   = layout;
        this.name     = name;
        this.login    = login;
        this.pass     = pass;
        this.count    = count;
        this.editor   = editor;
    }

    public void onClick(final DialogInterface dialog, final int which) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(outer.fragment.getActivity());
        builder.setTitle("\u0414\u043e\u0431\u0430\u0432\u043b\u0435\u043d\u0438\u0435 \u0430\u043a\u043a\u0430\u0443\u043d\u0442\u0430");
        builder.setView(layout);
        builder.setPositiveButton("\u0414\u043e\u0431\u0430\u0432\u0438\u0442\u044c", new SettingsGoSetPinAddAccountSaveListener(this, this.name, this.login, this.pass, this.count, this.editor));
        outer.fragment.alertloginpass = builder.create();
        outer.fragment.alertloginpass.show();
    }
}
