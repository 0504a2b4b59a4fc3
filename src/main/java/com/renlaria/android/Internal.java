/*
 * Gates a test build by account: creating this class runs the check at once, and an unlisted
 * account gets a dialog that cannot be dismissed, whose button logs out, opens the uninstall
 * screen and exits.
 */
package com.renlaria.android;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

public class Internal {

    Activity activity;

    Internal(Activity activity) {
        this.activity = activity;
        // Runs the access check as soon as the object is built, so the activity it was given is
        // used for the dialog.
        WHO_WATCHING_THIS_CODE_FUCK_YOURSELF___I_FIND_YOU_AND_WILL_KILLING_VERY_SLOW();
    }

    /**
     * Ids are matched with commas on both sides, so uid 3 passes on ",3,12," but not on ",13,";
     * builds whose control version is under 1000 skip the check.
     */
    public void WHO_WATCHING_THIS_CODE_FUCK_YOURSELF___I_FIND_YOU_AND_WILL_KILLING_VERY_SLOW() {
        // Users not listed in the internal access list of a test build are logged out and asked to uninstall
        if (VKApplication.context.getSharedPreferences("OTA", 0).getString("internalAccess", "").contains("," + Global.uid + ",") || OTA.CONTROL_VERSION < 1000)
            return;
        VKAlertDialog.Builder builder = new VKAlertDialog.Builder(activity);
        builder.setTitle("Ошибка")
                .setMessage("Вы недопущены к данной ветке тестирования!")
                .setCancelable(false)
                .setNeutralButton("OK",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                LongPollService.logOut(true, false);
                                activity.startActivity(new Intent(Intent.ACTION_DELETE, Uri.parse("package:com.renlaria.android")));
                                // The process ends right after the uninstall screen is requested.
                                System.exit(0);
                            }
                        }
                );
        AlertDialog alert = builder.create();
        alert.show();
    }
}
