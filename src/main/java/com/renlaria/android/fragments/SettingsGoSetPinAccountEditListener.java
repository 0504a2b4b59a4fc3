/*
 * Opens an edit dialog for one saved account when the edit button of the details dialog is
 * pressed. The EditTexts and layout are handed down from SettingsGoSetPinAccountListener. The same
 * views are refilled with this account's saved name, login and password before they are placed in
 * a new dialog. Saving goes to SettingsGoSetPinAccountEditSaveListener with the same row index.
 */
package com.renlaria.android.fragments;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.renlaria.android.VKAlertDialog;

class SettingsGoSetPinAccountEditListener implements DialogInterface.OnClickListener {
    final SettingsGoSetPinAccountListener outer;
    private final EditText name;
    private final String nameIN;
    private final EditText login;
    private final String loginIN;
    private final EditText pass;
    private final String passIN;
    private final LinearLayout layout;
    private final int item;

    SettingsGoSetPinAccountEditListener(SettingsGoSetPinAccountListener outer, EditText name, String nameIN, EditText login, String loginIN, EditText pass, String passIN, LinearLayout layout, int item) {
        this.outer = outer;
        this.name = name;
        this.nameIN = nameIN;
        this.login = login;
        this.loginIN = loginIN;
        this.pass = pass;
        this.passIN = passIN;
        this.layout = layout;
        this.item = item;
    }

    public void onClick(final DialogInterface dialog, int which) {
        // The activity is reached through two outer links: this listener's account listener, then
        // the SettingsGoSetPinListener that holds the fragment.
        VKAlertDialog.Builder builder = new VKAlertDialog.Builder(outer.outer.fragment.getActivity());
        builder.setTitle("\u0420\u0435\u0434\u0430\u043a\u0442\u0438\u0440\u043e\u0432\u0430\u043d\u0438\u0435 \u0430\u043a\u043a\u0430\u0443\u043d\u0442\u0430");
        name.setText(nameIN);
        login.setText(loginIN);
        pass.setText(passIN);
        builder.setView(layout);
        // Only a positive button is set, so the dialog offers no other button.
        builder.setPositiveButton("\u0421\u043e\u0445\u0440\u0430\u043d\u0438\u0442\u044c", new SettingsGoSetPinAccountEditSaveListener(this, name, login, pass, item));
        final AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }
}
