/*
 * Writes the fields of the debug multi-account edit dialog back through
 * MultiAccount.editorSetAccount, using the EditTexts and row index passed down by
 * SettingsMultiAccDebugAccountEditListener.
 */
package com.renlaria.android.fragments;

import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.Toast;

import com.renlaria.android.MultiAccount;

class SettingsMultiAccDebugAccountEditSaveListener implements DialogInterface.OnClickListener {
    final SettingsMultiAccDebugAccountEditListener outer;
    /**
     * The 0-based list row; slot numbers are item + 1, so row 0 is account 1.
     */
    private final int item;
    private final EditText login;
    private final EditText name;
    private final EditText pass;

    SettingsMultiAccDebugAccountEditSaveListener(SettingsMultiAccDebugAccountEditListener outer, EditText name, EditText login, EditText pass, int item) {
        this.outer = outer;
        this.name = name;
        this.login = login;
        this.pass = pass;
        this.item = item;
    }

    /**
     * Overwrites slot item + 1 with the edited fields. As when adding an account, an empty field
     * shows a toast and nothing is saved.
     */
    public void onClick(DialogInterface dialog, int which) {
        if (this.name.getText().toString().length() == 0 || this.login.getText().toString().length() == 0 || this.pass.getText().toString().length() == 0) {
            // The fragment is reached through three outer links: the edit listener, the account
            // listener, then SettingsMultiAccDebugListener.
            Toast.makeText(this.outer.outer.outer.fragment.getActivity(), "Заполните все поля", Toast.LENGTH_SHORT).show();
            return;
        }
        // The new Account gets the same slot number it is stored under. No count is changed, since
        // an edit replaces an existing slot.
        MultiAccount.editorSetAccount(new MultiAccount.Account(this.name.getText().toString(), this.login.getText().toString(), this.pass.getText().toString(), this.item + 1), this.item + 1);
    }
}
