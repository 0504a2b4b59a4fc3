/*
 * Deletes saved account slot item+1. It moves the later slots down, stores the reduced count
 * through the caller's editor, and moves countAcc down when it pointed past the removed slot, so
 * it still names the same account. For example, with three accounts, countAcc 3 and item 1, slot 3
 * moves to slot 2 and countAcc becomes 2.
 */
package com.renlaria.android.fragments;

import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.widget.Toast;

import com.renlaria.android.MultiAccount;
import com.renlaria.android.VKApplication;

class SettingsMultiAccDebugAccountDeleteListener implements DialogInterface.OnClickListener {
    final SettingsMultiAccDebugAccountListener outer;
    private final int count;
    private final SharedPreferences.Editor editor;
    private final int item;
    private final String nameIN;

    SettingsMultiAccDebugAccountDeleteListener(SettingsMultiAccDebugAccountListener outer, int item, SharedPreferences.Editor editor, int count, String nameIN) {
        this.outer = outer;
        this.item = item;
        this.editor = editor;
        this.count = count;
        this.nameIN = nameIN;
    }

    public void onClick(DialogInterface dialog, int arg1) {
        // This must run before the new count is written, because removeAccountFromPrefs reads the
        // old accountsCount to know how many slots to move.
        MultiAccount.removeAccountFromPrefs(this.item + 1);
        this.editor.putInt("accountsCount", this.count - 1);
        this.editor.commit();
        // Only a countAcc greater than the removed slot is lowered; if the removed slot is
        // countAcc itself, the value is left unchanged.
        if (this.item + 1 < PreferenceManager.getDefaultSharedPreferences(VKApplication.context).getInt("countAcc", 0)) {
            PreferenceManager.getDefaultSharedPreferences(VKApplication.context).edit().putInt("countAcc", PreferenceManager.getDefaultSharedPreferences(VKApplication.context).getInt("countAcc", 555) - 1).commit();
        }
        Toast.makeText(VKApplication.context, "Аккаунт " + this.nameIN + " удалён", Toast.LENGTH_SHORT).show();
    }
}
