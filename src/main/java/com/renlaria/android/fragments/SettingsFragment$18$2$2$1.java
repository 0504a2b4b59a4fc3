package com.renlaria.android.fragments;

import android.content.DialogInterface;
import android.widget.EditText;

import com.renlaria.android.MultiAccount;

class SettingsFragment$18$2$2$1 implements DialogInterface.OnClickListener {
    final SettingsFragment$18$2$2 outer;
    private final int val$item;
    private final EditText val$login;
    private final EditText val$name;
    private final EditText val$pass;

    SettingsFragment$18$2$2$1(SettingsFragment$18$2$2 outer, EditText name, EditText login, EditText pass, int item) {
        this.outer = outer;
        this.val$name = name;
        this.val$login = login;
        this.val$pass = pass;
        this.val$item = item;
    }

    /**
     * Overwrites slot item + 1 with the edited fields. Unlike adding an account, this does not
     * check any field for emptiness.
     */
    public void onClick(DialogInterface dialog, int which) {
        MultiAccount.editorSetAccount(new MultiAccount.Account(this.val$name.getText().toString(), this.val$login.getText().toString(), this.val$pass.getText().toString(), this.val$item + 1), this.val$item + 1);
    }
}
