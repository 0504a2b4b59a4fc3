package com.renlaria.android.fragments.settingscoffee;

import android.content.DialogInterface;

class CoffeeAboutFragment$6$2 implements DialogInterface.OnClickListener {
    final CoffeeAboutFragment$6 listener;

    CoffeeAboutFragment$6$2(CoffeeAboutFragment$6 listener) {
        this.listener = listener;
    }

    /**
     * Empty: this button starts no request and no navigation.
     */
    public void onClick(DialogInterface dialog, int id) {
    }
}
