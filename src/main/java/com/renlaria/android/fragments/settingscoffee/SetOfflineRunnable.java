/*
 * A Runnable whose run calls OnlineSNL.setOffline. The fragment uses an equivalent inline Runnable
 * on a new thread.
 */
package com.renlaria.android.fragments.settingscoffee;

import com.renlaria.android.OnlineSNL;

class SetOfflineRunnable implements Runnable {
    final SelectPlatformClickListener outer;
    
    SetOfflineRunnable(SelectPlatformClickListener outer) {
        this.outer=outer;
    }

    public void run() {
        OnlineSNL.setOffline();
    }
}
