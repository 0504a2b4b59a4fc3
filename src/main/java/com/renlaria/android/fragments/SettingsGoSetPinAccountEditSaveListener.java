/*
 * Saves the edits from the account edit dialog back into the same 1-based slot. A save is refused
 * with a toast when the name, login or password field is empty.
 */
package com.renlaria.android.fragments;

import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.Toast;

import com.renlaria.android.MultiAccount;

class SettingsGoSetPinAccountEditSaveListener implements DialogInterface.OnClickListener {
    final SettingsGoSetPinAccountEditListener outer;
    private final EditText name;
    private final EditText login;
    private final EditText pass;
    private final int item;

    SettingsGoSetPinAccountEditSaveListener(SettingsGoSetPinAccountEditListener outer, EditText name, EditText login, EditText pass, int item) {
        this.outer = outer;
        this.name = name;
        this.login = login;
        this.pass = pass;
        this.item = item;
    }

    public void onClick(DialogInterface dialog, int which) {
        if (name.getText().toString().length() == 0 || login.getText().toString().length() == 0 || pass.getText().toString().length() == 0) {
            // The fragment is three outer links away: the edit listener, the account listener,
            // then SettingsGoSetPinListener.
            Toast.makeText(outer.outer.outer.fragment.getActivity(), "Заполните все поля", Toast.LENGTH_SHORT).show();
            return;
        }
        // item is the 0-based row, so row 2 writes slot 3; the slot number is passed both to the
        // Account and to editorSetAccount.
        MultiAccount.Account account = new MultiAccount.Account(name.getText().toString(), login.getText().toString(), pass.getText().toString(), item + 1);
        MultiAccount.editorSetAccount(account, item + 1);
    }
}
