/*
 * Confirm-button handler for the stay-online dialog. It checks "stayOnlinePref" and refreshes the
 * posting-platform summary. It then starts the OnlineSNL service, or shows a toast when
 * OnlineSNL.onlineThread is already set.
 */
package com.renlaria.android.fragments.settingscoffee;

import android.content.DialogInterface;
import android.content.Intent;
import android.widget.Toast;

import com.renlaria.android.OnlineSNL;

class PlatformConfirmListener implements DialogInterface.OnClickListener {
    final PlatformClickListener outer;
    
    PlatformConfirmListener(PlatformClickListener outer) {
        this.outer=outer;
    }

    public void onClick(DialogInterface dialog, int id) {
        MaterialSwitchPreference chDir = ((MaterialSwitchPreference) this.outer.fragment.findPreference("stayOnlinePref"));
        chDir.setChecked(true);
        this.outer.fragment.updatePlatformLabel();
        // A non-null onlineThread is taken as a running service, so only a toast is shown.
        if (OnlineSNL.onlineThread == null) {
            Intent i = new Intent(this.outer.fragment.getActivity(), OnlineSNL.class);
            // This is the same boolean extra that the fragment's own stay-online listener sends
            // when it starts the service.
            i.putExtra("online", true);
            this.outer.fragment.getActivity().startService(i);
        } else {
            Toast.makeText(this.outer.fragment.getActivity(), "Процесс SNL уже запущен", Toast.LENGTH_SHORT).show();
        }
    }
}
