/*
 * Deletes a saved account when the delete button of the account details dialog is pressed. It
 * removes the slot through MultiAccount, lowers the stored account count, adjusts the slot in use
 * and shows a toast with the account's name. The row index, editor, count and name all come from
 * SettingsGoSetPinAccountListener, which builds this listener.
 */
package com.renlaria.android.fragments;

import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.widget.Toast;

import com.renlaria.android.MultiAccount;
import com.renlaria.android.VKApplication;

class SettingsGoSetPinAccountDeleteListener implements DialogInterface.OnClickListener {
    final SettingsGoSetPinAccountListener outer;
    private final int item;
    private final SharedPreferences.Editor editor;
    private final int count;
    private final String nameIN;

    SettingsGoSetPinAccountDeleteListener(SettingsGoSetPinAccountListener outer, int item, SharedPreferences.Editor editor, int count, String nameIN) {
        this.outer = outer;
        this.item = item;
        this.editor = editor;
        this.count = count;
        this.nameIN = nameIN;
    }

    public void onClick(final DialogInterface dialog, final int which) {
        // item is the 0-based list row, so item + 1 is the 1-based slot that is removed.
        MultiAccount.removeAccountFromPrefs(1 + item);
        // count is the value captured when the list was built, so accountsCount becomes that
        // snapshot minus one.
        editor.putInt("accountsCount", count - 1);
        editor.commit();
        // Shift the index of the active account if a preceding one was removed
        if (item + 1 < PreferenceManager.getDefaultSharedPreferences(VKApplication.context).getInt("countAcc", 0))
            PreferenceManager.getDefaultSharedPreferences(VKApplication.context).edit().putInt("countAcc", -1 + PreferenceManager.getDefaultSharedPreferences(VKApplication.context).getInt("countAcc", 555)).commit();
        Toast.makeText(VKApplication.context, "\u0410\u043a\u043a\u0430\u0443\u043d\u0442 " + nameIN + " \u0443\u0434\u0430\u043b\u0451\u043d", Toast.LENGTH_SHORT).show();
    }
}
