/*
 * A Runnable whose run calls OnlineSNL.setOnline. OfflineConfirmListener starts it on a new
 * thread.
 */
package com.renlaria.android.fragments.settingscoffee;

import com.renlaria.android.OnlineSNL;

class SetOnlineRunnable implements Runnable {
    final OfflineConfirmListener outer;
    
    SetOnlineRunnable(OfflineConfirmListener outer) {
        this.outer=outer;
    }

    public void run() {
        OnlineSNL.setOnline();
    }
}
