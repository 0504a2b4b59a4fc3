/*
 * Saves a new account from the add dialog's three fields as the next numbered account and raises
 * the stored account count to match.
 */
package com.renlaria.android.fragments;

import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.widget.EditText;
import android.widget.Toast;

import com.renlaria.android.MultiAccount;

class SettingsMultiAccDebugOkAddAccountSaveListener implements DialogInterface.OnClickListener {
    final SettingsMultiAccDebugOkListener outer;
    private final int count;
    private final SharedPreferences.Editor editor;
    private final EditText login;
    private final EditText name;
    private final EditText pass;

    SettingsMultiAccDebugOkAddAccountSaveListener(SettingsMultiAccDebugOkListener outer, EditText name, EditText login, EditText pass, int count, SharedPreferences.Editor editor) {
        this.outer = outer;
        this.name = name;
        this.login = login;
        this.pass = pass;
        this.count = count;
        this.editor = editor;
    }

    public void onClick(DialogInterface dialog, int which) {
        // All three fields must be non-empty; otherwise a toast is shown and nothing is stored.
        if (this.name.getText().toString().length() == 0 || this.login.getText().toString().length() == 0 || this.pass.getText().toString().length() == 0) {
            Toast.makeText(this.outer.outer.fragment.getActivity(), "Заполните все поля", Toast.LENGTH_SHORT).show();
            return;
        }
        // The new account takes number count + 1; for example, with count 3 it is stored as
        // account 4 and "accountsCount" becomes 4.
        MultiAccount.Account acc = new MultiAccount.Account(this.name.getText().toString(), this.login.getText().toString(), this.pass.getText().toString(), this.count + 1);
        MultiAccount.editorSetAccount(acc, this.count + 1);
        this.editor.putInt("accountsCount", this.count + 1);
        // The account itself is written by MultiAccount.editorSetAccount; this editor commits only
        // the count, and commit writes synchronously.
        this.editor.commit();
    }
}
