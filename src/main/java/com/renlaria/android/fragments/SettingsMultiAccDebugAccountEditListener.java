/*
 * Opens an account-editing dialog when its button is pressed. It fills the name, login and
 * password EditTexts with the chosen account's values and puts the layout in a new VKAlertDialog.
 * The save button gets a SettingsMultiAccDebugAccountEditSaveListener, which receives the same
 * fields and the account's list index.
 */
package com.renlaria.android.fragments;

import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.renlaria.android.VKAlertDialog;

class SettingsMultiAccDebugAccountEditListener implements DialogInterface.OnClickListener {
    final SettingsMultiAccDebugAccountListener outer;
    /**
     * The zero-based list position passed in as "which", not the account number.
     */
    private final int item;
    private final EditText login;
    private final String loginIN;
    private final EditText name;
    private final String nameIN;
    private final EditText pass;
    private final String passIN;
    private final LinearLayout layout;

    SettingsMultiAccDebugAccountEditListener(SettingsMultiAccDebugAccountListener outer, EditText name, String nameIN, EditText login, String loginIN, EditText pass, String passIN, LinearLayout layout, int item) {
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

    public void onClick(DialogInterface dialog, int arg1) {
        VKAlertDialog.Builder loginpass = new VKAlertDialog.Builder(this.outer.outer.fragment.getActivity());
        loginpass.setTitle("Редактирование аккаунта");
        // The same EditTexts and layout come from the owning SettingsMultiAccDebugAccountListener
        // for every account, so they are reset to this account's values each time the dialog
        // opens.
        this.name.setText(this.nameIN);
        this.login.setText(this.loginIN);
        this.pass.setText(this.passIN);
        loginpass.setView(this.layout);
        loginpass.setPositiveButton("Сохранить", new SettingsMultiAccDebugAccountEditSaveListener(this, this.name, this.login, this.pass, this.item)).create().show();
    }
}
