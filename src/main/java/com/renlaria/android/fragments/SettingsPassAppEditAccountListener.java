/*
 * Handles a tap on a row of the saved-accounts list. It loads that account's slot and shows a
 * details dialog with login, edit and delete buttons, each wired to a sibling listener. The shared
 * edit fields, layout, preferences editor and account count pass unchanged to those listeners.
 * Buttons are set in stages, and a later builder call replaces an earlier one for the same button.
 */
package com.renlaria.android.fragments;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.renlaria.android.MultiAccount;
import com.renlaria.android.VKApplication;

class SettingsPassAppEditAccountListener implements DialogInterface.OnClickListener {
    final SettingsPassAppEditListener outer;
    private final EditText name;
    private final EditText login;
    private final EditText pass;
    private final LinearLayout layout;
    private final SharedPreferences.Editor editor;
    private final int count;

    SettingsPassAppEditAccountListener(SettingsPassAppEditListener outer, EditText name, EditText login, EditText pass, LinearLayout layout, SharedPreferences.Editor editor, int count) {
        this.outer = outer;
        this.name = name;
        this.login = login;
        this.pass = pass;
        this.layout = layout;
        this.editor = editor;
        this.count = count;
    }

    public void onClick(final DialogInterface dialog, final int item) {
        // Slots are 1-based while item is the 0-based row, so row 0 reads slot 1; the static
        // getters below are read straight after this call.
        MultiAccount.prefsGetAccount(item + 1);
        final String nameIN = MultiAccount.Account.getName();
        final String loginIN = MultiAccount.Account.getLogin();
        final String passIN = MultiAccount.Account.getPass();
        final AlertDialog.Builder builder = new AlertDialog.Builder(this.outer.fragment.getActivity());
        builder.setTitle("\u041f\u043e\u0434\u0440\u043e\u0431\u043d\u043e");
        // The message shows the name and login but not passIN, which goes only to the login and
        // edit listeners.
        builder.setMessage(nameIN + "\n\u041b\u043e\u0433\u0438\u043d: " + loginIN + "\n\u041f\u0430\u0440\u043e\u043b\u044c: " + "(\u0441\u043a\u0440\u044b\u0442)");
        builder.setPositiveButton("\u0412\u043e\u0439\u0442\u0438", new SettingsPassAppEditAccountLoginListener(this, loginIN, passIN, item));
        builder.setNeutralButton("\u0418\u0437\u043c\u0435\u043d\u0438\u0442\u044c", new SettingsPassAppEditAccountEditListener(this, this.name, nameIN, this.login, loginIN, this.pass, passIN, this.layout, item));
        // Row 0 (slot 1) gets an empty-labelled button, which the platform AlertDialog hides, so
        // the first account has no delete action.
        if (item + 1 != 1)
            builder.setNegativeButton("\u0423\u0434\u0430\u043b\u0438\u0442\u044c", new SettingsPassAppEditAccountDeleteListener(this, item, this.editor, this.count, nameIN));
        else
            builder.setNegativeButton("", new SettingsPassAppEditAccountHiddenDeleteListener(this));
        // The account currently in use can be neither edited nor removed
        if (PreferenceManager.getDefaultSharedPreferences(VKApplication.context).getInt("countAcc", 555) == item + 1) {
            builder.setNeutralButton("", new SettingsPassAppEditAccountInUseEditListener(this));
            builder.setNegativeButton("", new SettingsPassAppEditAccountInUseDeleteListener(this));
        }
        // Example: with countAcc 2, row 1 is left with only the positive in-use button visible,
        // because edit and delete were blanked just above.
        if (PreferenceManager.getDefaultSharedPreferences(VKApplication.context).getInt("countAcc", 555) == item + 1)
            builder.setPositiveButton("\u0418\u0441\u043f\u043e\u043b\u044c\u0437\u0443\u0435\u0442\u0441\u044f \u0441\u0435\u0439\u0447\u0430\u0441", new SettingsPassAppEditAccountInUseListener(this));
        final AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }
}
