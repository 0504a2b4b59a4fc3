/*
 * Dialog button handler that keeps a CoffeeAboutDonorsListener reference and takes no action of
 * its own when clicked.
 */
package com.renlaria.android.fragments.settingscoffee;

import android.content.DialogInterface;

class CoffeeAboutDonorsCancelListener implements DialogInterface.OnClickListener {
    final CoffeeAboutDonorsListener listener;

    CoffeeAboutDonorsCancelListener(CoffeeAboutDonorsListener listener) {
        this.listener = listener;
    }

    public void onClick(DialogInterface dialog, int id) {
    }
}
