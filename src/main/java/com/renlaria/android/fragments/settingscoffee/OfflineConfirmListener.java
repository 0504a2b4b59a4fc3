/*
 * Confirm-button handler for the online-mode dialog. It reaches the fragment's activity through
 * the SelectPlatformClickListener it is built with.
 */
package com.renlaria.android.fragments.settingscoffee;

import android.content.DialogInterface;
import android.widget.Toast;

/**
 * Confirm handler: runs OnlineSNL.setOnline on a new thread and shows a toast.
 */
class OfflineConfirmListener implements DialogInterface.OnClickListener {
    /**
     * Supplies the fragment whose activity hosts the toast.
     */
    final SelectPlatformClickListener outer;

    OfflineConfirmListener(SelectPlatformClickListener outer) {
        this.outer = outer;
    }

    public void onClick(DialogInterface dialog, int id) {
        new Thread(new SetOnlineRunnable(this)).start();
        Toast.makeText(this.outer.fragment.getActivity(), "Вы в Online режиме :)", Toast.LENGTH_SHORT).show();
    }
}
