/*
 * Checks an edited account and writes it back. If any of the three fields is empty, a toast
 * appears and nothing is stored; otherwise the account is rewritten in its existing slot.
 */
package com.renlaria.android.fragments;

import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.Toast;

import com.renlaria.android.MultiAccount;

class SettingsPassAppEditAccountEditSaveListener implements DialogInterface.OnClickListener {
    final SettingsPassAppEditAccountEditListener outer;
    private final EditText name;
    private final EditText login;
    private final EditText pass;
    private final int item;

    SettingsPassAppEditAccountEditSaveListener(final SettingsPassAppEditAccountEditListener outer, final EditText name, final EditText login, final EditText pass, final int item) {
        this.outer = outer;
        this.name     = name;
        this.login    = login;
        this.pass     = pass;
        this.item     = item;
    }

    public void onClick(final DialogInterface dialog, final int which) {
        if (name.getText().toString().length() == 0 || login.getText().toString().length() == 0 || pass.getText().toString().length() == 0) {
            // The toast uses the activity reached through three outer links back to the fragment.
            Toast.makeText(outer.outer.outer.fragment.getActivity(), "\u0417\u0430\u043f\u043e\u043b\u043d\u0438\u0442\u0435 \u0432\u0441\u0435 \u043f\u043e\u043b\u044f", Toast.LENGTH_SHORT).show();
            return;
        }
        // The slot is item + 1, so row 2 overwrites slot 3; accountsCount is left alone because
        // the number of accounts does not change.
        MultiAccount.Account account = new MultiAccount.Account(name.getText().toString(), login.getText().toString(), pass.getText().toString(), item + 1);
        MultiAccount.editorSetAccount(account, item + 1);
    }
}
