/*
 * Stores a new account from the add-account dialog in the next slot and raises the account count,
 * as long as the name, login and password fields are all filled in. If any is empty, it shows a
 * toast and saves nothing.
 */
package com.renlaria.android.fragments;

import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.widget.EditText;
import android.widget.Toast;

import com.renlaria.android.MultiAccount;

class SettingsGoSetPinAddAccountSaveListener implements DialogInterface.OnClickListener {
    final SettingsGoSetPinAddAccountListener outer;
    private final EditText name;
    private final EditText login;
    private final EditText pass;
    private final int count;
    private final SharedPreferences.Editor editor;

    SettingsGoSetPinAddAccountSaveListener(SettingsGoSetPinAddAccountListener outer, EditText name, EditText login, EditText pass, int count, SharedPreferences.Editor editor) {
        this.outer    = outer;
        this.name     = name;
        this.login    = login;
        this.pass     = pass;
        this.count    = count;
        this.editor   = editor;
    }

    public void onClick(final DialogInterface dialog, final int which) {
        if (name.getText().toString().length() != 0 && login.getText().toString().length() != 0 && pass.getText().toString().length() != 0) {
            // With count 3, the new account is written to slot 4 and accountsCount becomes 4.
            MultiAccount.Account account = new MultiAccount.Account(name.getText().toString(), login.getText().toString(), pass.getText().toString(), count + 1);
            MultiAccount.editorSetAccount(account, count + 1);
            editor.putInt("accountsCount", 1 + count);
            // commit writes accountsCount synchronously through the editor that was handed in at
            // construction.
            editor.commit();
        } else {
            Toast.makeText(outer.outer.fragment.getActivity(), "\u0417\u0430\u043f\u043e\u043b\u043d\u0438\u0442\u0435 \u0432\u0441\u0435 \u043f\u043e\u043b\u044f", Toast.LENGTH_SHORT).show();
        }
    }
}
