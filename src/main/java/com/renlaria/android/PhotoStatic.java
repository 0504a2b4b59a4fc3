/*
 * Helpers that add optional photo actions to a menu, each added only when its flag is true. One
 * action deletes a photo's location through the API and shows a progress wrapper. The other opens
 * a reverse image search for a URL through LinkRedirActivity.
 */
package com.renlaria.android;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toast;

import com.renlaria.android.api.DeleteLocCoffee;
import com.renlaria.android.api.ResultlessCallback;

public class PhotoStatic {

    /**
     * oid and pid are passed unchanged to DeleteLocCoffee; the user sees a toast only when the
     * call succeeds.
     */
    public static void delLoc(Menu menuman, boolean have, final Activity activity, final int oid, final int pid) {
        if (have) {
            menuman.add("Удалить локацию").setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
				public boolean onMenuItemClick(MenuItem item) {
                    new DeleteLocCoffee(oid, pid)
                        .setCallback(new ResultlessCallback(activity)
                            {
                                public void success() {
                                    Toast.makeText(activity, "OK", Toast.LENGTH_SHORT).show();
                                }
                            }).wrapProgress(activity).exec(activity);
                    // Returning true marks the click as handled.
                    return true;
                }
            });
        }
    }

    /**
     * The search page is opened through LinkRedirActivity rather than sent straight to a browser.
     */
    public static void findGoogle(Menu menuman, boolean have, final Activity activity, final String url) {
        if (have) {
            menuman.add("Найти в Google").setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
				public boolean onMenuItemClick(MenuItem item) {
                    Intent intent = new Intent(activity, LinkRedirActivity.class);
                    // The url is encoded as one query value.
                    intent.setData(Uri.parse("https://www.google.com/searchbyimage?site=search&sa=X&image_url="+Uri.encode(url)));
                    activity.startActivity(intent);
                    return true;
                }
            });
        }
    }
}
