package com.renlaria.android.fragments;

import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.widget.EditText;
import android.widget.Toast;

import com.renlaria.android.MultiAccount;

class SettingsMultiAccDebugOkAddAccountSaveListener implements DialogInterface.OnClickListener {
    final SettingsMultiAccDebugOkListener outer;
    private final int val$count;
    private final SharedPreferences.Editor val$editor;
    private final EditText val$login;
    private final EditText val$name;
    private final EditText val$pass;

    SettingsMultiAccDebugOkAddAccountSaveListener(SettingsMultiAccDebugOkListener outer, EditText name, EditText login, EditText pass, int count, SharedPreferences.Editor editor) {
        this.outer = outer;
        this.val$name = name;
        this.val$login = login;
        this.val$pass = pass;
        this.val$count = count;
        this.val$editor = editor;
    }

    /**
     * All three fields must be non-empty; otherwise a toast asks the user to fill them and nothing
     * is saved. The new account goes to slot count + 1, so with 2 accounts it is stored as number
     * 3 and accountsCount becomes 3.
     */
    public void onClick(DialogInterface dialog, int which) {
        if (this.val$name.getText().toString().length() == 0 || this.val$login.getText().toString().length() == 0 || this.val$pass.getText().toString().length() == 0) {
            Toast.makeText(this.outer.outer.fragment.getActivity(), "Заполните все поля", 0).show();
            return;
        }
        MultiAccount.Account acc = new MultiAccount.Account(this.val$name.getText().toString(), this.val$login.getText().toString(), this.val$pass.getText().toString(), this.val$count + 1);
        MultiAccount.editorSetAccount(acc, this.val$count + 1);
        // accountsCount is written only after the account itself is stored.
        this.val$editor.putInt("accountsCount", this.val$count + 1);
        this.val$editor.commit();
    }
}
