package com.renlaria.android.fragments;

import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.renlaria.android.VKAlertDialog;

class SettingsMultiAccDebugAccountEditListener implements DialogInterface.OnClickListener {
    final SettingsMultiAccDebugAccountListener outer;
    private final int val$item;
    private final EditText val$login;
    private final String val$loginIN;
    private final EditText val$name;
    private final String val$nameIN;
    private final EditText val$pass;
    private final String val$passIN;
    private final LinearLayout val$layout;

    SettingsMultiAccDebugAccountEditListener(SettingsMultiAccDebugAccountListener outer, EditText name, String nameIN, EditText login, String loginIN, EditText pass, String passIN, LinearLayout layout, int item) {
        this.outer = outer;
        this.val$name = name;
        this.val$nameIN = nameIN;
        this.val$login = login;
        this.val$loginIN = loginIN;
        this.val$pass = pass;
        this.val$passIN = passIN;
        this.val$layout = layout;
        this.val$item = item;
    }

    /**
     * The EditTexts and layout are shared with the add dialog, so they are refilled with this
     * account's saved values before the dialog is shown. Here the password is placed in the field
     * as saved, while the details dialog shows it as hidden.
     */
    public void onClick(DialogInterface dialog, int arg1) {
        VKAlertDialog.Builder loginpass = new VKAlertDialog.Builder(this.outer.outer.fragment.getActivity());
        loginpass.setTitle("Редактирование аккаунта");
        this.val$name.setText(this.val$nameIN);
        this.val$login.setText(this.val$loginIN);
        this.val$pass.setText(this.val$passIN);
        loginpass.setView(this.val$layout);
        loginpass.setPositiveButton("Сохранить", new SettingsMultiAccDebugAccountEditSaveListener(this, this.val$name, this.val$login, this.val$pass, this.val$item)).create().show();
    }
}
