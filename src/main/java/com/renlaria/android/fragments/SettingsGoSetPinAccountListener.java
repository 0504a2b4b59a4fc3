/*
 * Handles a click on an entry in the list of saved accounts. It loads the matching slot through
 * MultiAccount and shows a detail dialog with the name, the login and a placeholder for the
 * password. The dialog has login, edit and delete buttons, each built from the values read and the
 * views passed in. Slot 1 gets a delete button with an empty label. The slot stored in countAcc
 * replaces edit and delete with empty-label no-op listeners and login with an in-use button.
 */
package com.renlaria.android.fragments;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.renlaria.android.MultiAccount;
import com.renlaria.android.VKApplication;

class SettingsGoSetPinAccountListener implements DialogInterface.OnClickListener {
    final SettingsGoSetPinListener outer;
    /**
     * This is the account count when the list was built. It is passed on to the delete listener
     * together with editor.
     */
    private final int count;
    private final SharedPreferences.Editor editor;
    private final LinearLayout layout;
    private final EditText login;
    private final EditText name;
    private final EditText pass;

    SettingsGoSetPinAccountListener(SettingsGoSetPinListener outer, EditText name, EditText login, EditText pass, LinearLayout layout, SharedPreferences.Editor editor, int count) {
        this.outer = outer;
        this.name = name;
        this.login = login;
        this.pass = pass;
        this.layout = layout;
        this.editor = editor;
        this.count = count;
    }

    public void onClick(DialogInterface dialog, int which) {
        // List positions start at 0 and slots start at 1, so which 0 loads slot 1.
        MultiAccount.prefsGetAccount(which + 1);
        String nameIN = MultiAccount.Account.getName();
        String loginIN = MultiAccount.Account.getLogin();
        String passIN = MultiAccount.Account.getPass();
        AlertDialog.Builder accinfo = new AlertDialog.Builder(this.outer.fragment.getActivity());
        accinfo.setTitle("Подробно");
        // The password is never shown; passIN goes only to the login and edit listeners.
        accinfo.setMessage(new StringBuilder(String.valueOf(nameIN)).append("\nЛогин: ").append(loginIN).append("\nПароль: ").append("(скрыт)").toString());
        accinfo.setPositiveButton("Войти", new SettingsGoSetPinAccountLoginListener(this, loginIN, passIN, which));
        accinfo.setNeutralButton("Изменить", new SettingsGoSetPinAccountEditListener(this, this.name, nameIN, this.login, loginIN, this.pass, passIN, this.layout, which));
        // Slot 1 never gets a real delete button.
        if (which + 1 != 1) {
            accinfo.setNegativeButton("Удалить", new SettingsGoSetPinAccountDeleteListener(this, which, this.editor, this.count, nameIN));
        } else {
            accinfo.setNegativeButton("", new SettingsGoSetPinAccountHiddenDeleteListener(this));
        }
        // AlertDialog.Builder keeps only the last listener set for each button, so for the slot in
        // countAcc these calls replace the edit and delete buttons set above.
        if (PreferenceManager.getDefaultSharedPreferences(VKApplication.context).getInt("countAcc", 555) == which + 1) {
            accinfo.setNeutralButton("", new SettingsGoSetPinAccountInUseEditListener(this));
            accinfo.setNegativeButton("", new SettingsGoSetPinAccountInUseDeleteListener(this));
        }
        // This is the same check as above, and it replaces the login button with a button that has
        // no action.
        if (PreferenceManager.getDefaultSharedPreferences(VKApplication.context).getInt("countAcc", 555) == which + 1) {
            accinfo.setPositiveButton("Используется сейчас", new SettingsGoSetPinAccountInUseListener(this));
        }
        accinfo.create().show();
    }
}
