package com.renlaria.android.fragments;

import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.Toast;

import com.renlaria.android.MultiAccount;

class SettingsMultiAccDebugAccountEditSaveListener implements DialogInterface.OnClickListener {
    final SettingsMultiAccDebugAccountEditListener outer;
    private final int val$item;
    private final EditText val$login;
    private final EditText val$name;
    private final EditText val$pass;

    SettingsMultiAccDebugAccountEditSaveListener(SettingsMultiAccDebugAccountEditListener outer, EditText name, EditText login, EditText pass, int item) {
        this.outer = outer;
        this.val$name = name;
        this.val$login = login;
        this.val$pass = pass;
        this.val$item = item;
    }

    /**
     * Overwrites slot item + 1 with the edited fields. As when adding an account, an empty field
     * shows a toast and nothing is saved.
     */
    public void onClick(DialogInterface dialog, int which) {
        if (this.val$name.getText().toString().length() == 0 || this.val$login.getText().toString().length() == 0 || this.val$pass.getText().toString().length() == 0) {
            Toast.makeText(this.outer.outer.outer.fragment.getActivity(), "Заполните все поля", 0).show();
            return;
        }
        MultiAccount.editorSetAccount(new MultiAccount.Account(this.val$name.getText().toString(), this.val$login.getText().toString(), this.val$pass.getText().toString(), this.val$item + 1), this.val$item + 1);
    }
}
