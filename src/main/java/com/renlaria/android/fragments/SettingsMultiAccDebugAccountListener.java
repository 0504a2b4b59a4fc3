/*
 * Shows a details dialog for the account picked from a list, where the click's zero-based index
 * plus one is the account number MultiAccount loads. Its buttons are login, edit and delete, each
 * a separate listener given this object and the account's values. The EditTexts, layout,
 * preferences editor and count held here are only passed on to those listeners. Buttons are set in
 * order, and a later AlertDialog.Builder setter for the same button replaces the earlier one.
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

class SettingsMultiAccDebugAccountListener implements DialogInterface.OnClickListener {
    final SettingsMultiAccDebugListener outer;
    private final int count;
    private final SharedPreferences.Editor editor;
    private final LinearLayout layout;
    private final EditText login;
    private final EditText name;
    private final EditText pass;

    SettingsMultiAccDebugAccountListener(SettingsMultiAccDebugListener outer, EditText name, EditText login, EditText pass, LinearLayout layout, SharedPreferences.Editor editor, int count) {
        this.outer = outer;
        this.name = name;
        this.login = login;
        this.pass = pass;
        this.layout = layout;
        this.editor = editor;
        this.count = count;
    }

    public void onClick(DialogInterface dialog, int which) {
        // Loads account which + 1 into MultiAccount.Account, whose static getters are read next;
        // for example, the first row (which 0) reads account 1.
        MultiAccount.prefsGetAccount(which + 1);
        String nameIN = MultiAccount.Account.getName();
        String loginIN = MultiAccount.Account.getLogin();
        String passIN = MultiAccount.Account.getPass();
        AlertDialog.Builder accinfo = new AlertDialog.Builder(this.outer.fragment.getActivity());
        accinfo.setTitle("Подробно");
        accinfo.setMessage(new StringBuilder(String.valueOf(nameIN)).append("\nЛогин: ").append(loginIN).append("\nПароль: ").append("(скрыт)").toString());
        accinfo.setPositiveButton("Войти", new SettingsMultiAccDebugAccountLoginListener(this, loginIN, passIN, which));
        accinfo.setNeutralButton("Изменить", new SettingsMultiAccDebugAccountEditListener(this, this.name, nameIN, this.login, loginIN, this.pass, passIN, this.layout, which));
        // Account 1 never gets a delete button: its negative button has an empty label and a no-op
        // listener.
        if (which + 1 != 1) {
            accinfo.setNegativeButton("Удалить", new SettingsMultiAccDebugAccountDeleteListener(this, which, this.editor, this.count, nameIN));
        } else {
            accinfo.setNegativeButton("", new SettingsMultiAccDebugAccountHiddenDeleteListener(this));
        }
        // When the stored "countAcc" equals this account's number, edit and delete become blank
        // no-op buttons. The default 555 is used only when the key is missing.
        if (PreferenceManager.getDefaultSharedPreferences(VKApplication.context).getInt("countAcc", 555) == which + 1) {
            accinfo.setNeutralButton("", new SettingsMultiAccDebugAccountInUseEditListener(this));
            accinfo.setNegativeButton("", new SettingsMultiAccDebugAccountInUseDeleteListener(this));
        }
        // Same check again: the login button is replaced by a no-op one labelled as in use.
        if (PreferenceManager.getDefaultSharedPreferences(VKApplication.context).getInt("countAcc", 555) == which + 1) {
            accinfo.setPositiveButton("Используется сейчас", new SettingsMultiAccDebugAccountInUseListener(this));
        }
        accinfo.create().show();
    }
}
