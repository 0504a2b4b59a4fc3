/*
 * Decides whether to offer an update by comparing the build's CONTROL_VERSION with update data
 * kept in the "OTA" shared preferences, then offers it through a dialog (interactive mode) or a
 * notification (background mode). Accepting starts Download, which streams the APK to external
 * storage on a pooled thread while an ongoing notification shows percent, speed and size. When the
 * byte count matches the reported length, updateApp checks that the file is signed like the
 * installed app before launching the installer. Static fields carry state between these steps, so
 * the constructor must run first to set activity and the mode.
 */
package com.renlaria.android;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.support.v4.app.NotificationCompat;
import android.text.Html;
import android.view.WindowManager;
import android.widget.Toast;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Locale;

public class OTA {

    public static final String DATE_COMPILATION = "05/09/2016";
    /**
     * checkControl maps 1–99 to Release, 100–999 to P_Test and 1000–9999 to Internal; with 28 TREE
     * becomes " Release ". TREE is computed once at class load, so later changes to this field do
     * not update it.
     */
    public static int CONTROL_VERSION = 28;
    public static final String STAGE = "Release";
    /**
     * Static initializers run in declaration order, so VERSION and TREE exist before
     * VERSION_COFFEE joins them; with versionName "1.0" it reads "4.3 (849) b1.0 Release Release".
     */
    public static final String VERSION = getVerPackage();
    public static final String TREE = checkControl();
    public static final String VERSION_COFFEE = "4.3 (849) b" + VERSION + TREE + STAGE;
    private final static String YES_ACTION = "YES_ACTION";

    private static NotificationManager mNotifyManager;
    private static NotificationCompat.Builder mBuilder;

    /**
     * Set by the constructor and read by every static method for toasts, dialogs and system
     * services, so it must be assigned before any of them runs.
     */
    private static Activity activity;
    /**
     * True means interactive: show the dialog directly and toast every outcome. False means
     * background: post a notification and stay silent otherwise.
     */
    private static boolean toast = true;

    /**
     * The availability notification and the download progress notification share this id, so the
     * download replaces the offer.
     */
    private static int idNotif = 0;

    /**
     * Written by Download's helpers on the worker thread and read in onProgressUpdate.
     */
    private static String speed = "0";
    private static String size = "0";

    /**
     * fileLength and total are set in doInBackground and compared in onPostExecute to classify the
     * result.
     */
    private static int fileLength = 0;
    private static long total = 0;
    /**
     * Non-null while an update dialog is open; the receiver checks it to avoid opening a second
     * one.
     */
    private static VKAlertDialog.Builder builderUpdate = null;

    public OTA(Activity context , boolean serviceRun) {
        activity = context;
        toast = serviceRun;
        go();
    }

    /**
     * Returns the app's own versionName, or ":(" if the lookup throws. It runs during class
     * initialization, so VKApplication.context must already be set when OTA is first touched.
     */
    public static String getVerPackage() {
        String vers = ":(";
        try {
            vers = VKApplication.context.getPackageManager().getPackageInfo(VKApplication.context.getPackageName(), 0).versionName;
        } catch (Exception e) {
            System.err.println(e);
        }
        return vers;
    }

    /**
     * Values outside every range (0, negatives, 10000 and up) leave " Unknwn ".
     */
    private static String checkControl() {
        String info = " Unknwn ";
        if ((CONTROL_VERSION > 0) && (CONTROL_VERSION <= 99))
            info = " Release ";
        if ((CONTROL_VERSION >= 100) && (CONTROL_VERSION <= 999))
            info = " P_Test ";
        if ((CONTROL_VERSION >= 1000) && (CONTROL_VERSION <= 9999))
            info = " Internal ";
        return info;
    }

    /**
     * Skipped entirely when CONTROL_VERSION is exactly 1000. The body is the stored changeLog
     * parsed as HTML, or "empty" if none was stored.
     */
    public static void startUpdate() {
        if (CONTROL_VERSION != 1000) {
            builderUpdate = new VKAlertDialog.Builder(activity);
            builderUpdate.setTitle("Доступно обновление. Обновить?")
                    .setMessage(Html.fromHtml(VKApplication.context.getSharedPreferences("OTA", Context.MODE_PRIVATE).getString("changeLog", "empty")))
                    .setCancelable(false)
                    .setNegativeButton("Нет", new DialogInterface.OnClickListener() {
                        // Clearing builderUpdate lets a later notification tap open the dialog
                        // again.
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                            Toast.makeText(activity, "Баги устаревшей версии будут преследовать Вас. Оно Вам надо? Одумайтесь...", Toast.LENGTH_LONG).show();
                            OTA.builderUpdate = null;
                        }
                    })
                    .setPositiveButton("Да", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            updateApk();
                            OTA.builderUpdate = null;
                        }
                    });
            final AlertDialog alert = builderUpdate.create();
            // TYPE_SYSTEM_ALERT lets the dialog appear over other apps; the platform only allows
            // this window type when the app has overlay permission.
            alert.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
            alert.show();
        }
    }

    /**
     * A stored controlVersion of -1 means no server data was ever saved. Otherwise an update is
     * offered if the server number is higher, or if a test build (≥100) or internal build (≥1000)
     * is newer than the server and its matching status flag is not 1. Example: build 150, server
     * 120, debugTestStatus 0 gives the second clause, so an offer. Build 28 with server 28 gives
     * no offer.
     */
    public void go() {
        if (VKApplication.context.getSharedPreferences("OTA", Context.MODE_PRIVATE).getInt("controlVersion", -1) == -1) {
            if (toast) {
                Toast.makeText(activity, "Сервер с обновлениями не доступен", Toast.LENGTH_SHORT).show();
            }
        } else if ((CONTROL_VERSION < VKApplication.context.getSharedPreferences("OTA", Context.MODE_PRIVATE).getInt("controlVersion", -1)) ||
                ((VKApplication.context.getSharedPreferences("OTA", Context.MODE_PRIVATE).getInt("debugTestStatus", 0) != 1) &&
                        (CONTROL_VERSION >= 100) && (CONTROL_VERSION > VKApplication.context.getSharedPreferences("OTA", Context.MODE_PRIVATE).getInt("controlVersion", -1))) ||
                ((VKApplication.context.getSharedPreferences("OTA", Context.MODE_PRIVATE).getInt("intenalTestStatus", 0) != 1) &&
                        (CONTROL_VERSION >= 1000) && (CONTROL_VERSION > VKApplication.context.getSharedPreferences("OTA", Context.MODE_PRIVATE).getInt("controlVersion", -1)))) {
            if (toast) {
                startUpdate();
            } else if (PreferenceManager.getDefaultSharedPreferences(VKApplication.context).getBoolean("debugOffNotifUpdate", false) || CONTROL_VERSION > 999) {
                // update notifications are turned off or this is an internal build
            } else {
                // The receiver is registered on the application context; tapping the notification
                // broadcasts YES_ACTION, and call_method then shows the dialog.
                VKApplication.context.registerReceiver(call_method, new IntentFilter(YES_ACTION));
                final Intent yesReceive = new Intent();
                yesReceive.setAction(YES_ACTION);
                // Fixed request code with FLAG_UPDATE_CURRENT, so repeated checks reuse one
                // PendingIntent instead of stacking new ones.
                final PendingIntent pendingIntentYes = PendingIntent.getBroadcast(activity, 12345, yesReceive, PendingIntent.FLAG_UPDATE_CURRENT);
                mNotifyManager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
                mBuilder = new NotificationCompat.Builder(activity);
                mBuilder
                        .setContentTitle("Доступно обновление")
                        .setContentText(VKApplication.context.getSharedPreferences("OTA", Context.MODE_PRIVATE).getString("viewVersion", "empty"))
                        .setContentIntent(pendingIntentYes)
                        .setSmallIcon(R.drawable.ic_stat_notify_logo)
                        .setAutoCancel(true);
                mNotifyManager.notify(idNotif, mBuilder.build());
            }
        } else if (toast) {
            Toast.makeText(activity, "Новой версии не обнаружено :(", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Unregisters itself on the first broadcast so it fires once per registration. It opens the
     * dialog only if none is pending.
     */
    BroadcastReceiver call_method = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            VKApplication.context.unregisterReceiver(this);
            if (action.equals(YES_ACTION) && builderUpdate == null) {
                startUpdate();
            }
        }
    };

    public static void errLink() {
        Toast.makeText(activity, "Возникла ошибка при обращении к ссылке. Попробуйте чуть позже.", Toast.LENGTH_SHORT).show();
    }

    public static void errDownload() {
        Toast.makeText(activity, "Похоже, что файл не докачался. Попробуйте снова.", Toast.LENGTH_SHORT).show();
    }

    /**
     * With no stored link the string "empty" reaches new URL, which throws, so doInBackground
     * returns the exception message. THREAD_POOL_EXECUTOR runs the task in parallel instead of on
     * AsyncTask's serial queue.
     */
    public static void updateApk() {
        if (GlobalMethodsCoffee.isOnline()) {
            new Download().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[]{VKApplication.context.getSharedPreferences("OTA", Context.MODE_PRIVATE).getString("downloadLinkApk", "empty")});
        } else {
            Toast.makeText(activity, "Проверьте соединение с интернетом", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * The path must match the one Download writes. The file name uses this build's
     * CONTROL_VERSION, e.g. .../OTA/RenlaRia_Update28.apk.
     */
    public static void updateApp() {
        String pathToSdCard = Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + PreferenceManager.getDefaultSharedPreferences(VKApplication.context).getString("cacheDirCoffee", "RenlaRia") + "/" + "OTA";
        File apk = new File(pathToSdCard + "/" + "RenlaRia_Update" + CONTROL_VERSION + ".apk");
        // A failed signer check is reported to the user as an incomplete download and nothing is
        // installed.
        if (!isSignedAsInstalled(apk)) {
            errDownload();
            return;
        }
        Intent install = new Intent(Intent.ACTION_VIEW);
        install.setDataAndType(Uri.fromFile(apk), "application/vnd.android.package-archive");
        install.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        activity.startActivity(install);
    }

    /**
     * True only when the archive parses, has at least one signature, has the installed package's
     * name, and has the same signer set. Compared as sets, order and duplicates are ignored. Any
     * exception gives false.
     */
    private static boolean isSignedAsInstalled(File apk) {
        try {
            PackageManager pm = VKApplication.context.getPackageManager();
            PackageInfo archive = pm.getPackageArchiveInfo(apk.getAbsolutePath(), PackageManager.GET_SIGNATURES);
            if (archive == null || archive.signatures == null || archive.signatures.length == 0) {
                return false;
            }
            PackageInfo installed = pm.getPackageInfo(VKApplication.context.getPackageName(), PackageManager.GET_SIGNATURES);
            return installed.packageName.equals(archive.packageName)
                    && new HashSet<Signature>(Arrays.asList(installed.signatures)).equals(new HashSet<Signature>(Arrays.asList(archive.signatures)));
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * onPreExecute posts a 0% ongoing notification on the UI thread. doInBackground streams the
     * file, onProgressUpdate refreshes the notification, and onPostExecute picks error or install
     * from fileLength and total.
     */
    private static class Download extends AsyncTask<String, Integer, String> {

        /**
         * Locale.US forces a '.' decimal separator whatever the device locale.
         */
        DecimalFormat df = new DecimalFormat("0.0", DecimalFormatSymbols.getInstance( Locale.US )) ;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            mNotifyManager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
            mBuilder = new NotificationCompat.Builder(activity);
            mBuilder.setContentTitle("Загрузка обновления")
                    .setContentText("Подготовка...")
                    .setPriority(Notification.PRIORITY_DEFAULT)
                    .setSmallIcon(android.R.drawable.stat_sys_download);
            mBuilder.setOngoing(true);
            mBuilder.setProgress(100, 0, false);
            mNotifyManager.notify(idNotif, mBuilder.build());
        }

        @Override
        protected String doInBackground(String... sUrl) {

            try {
                URL url = new URL(sUrl[0]);
                URLConnection connection = url.openConnection();
                connection.connect();
                fileLength = connection.getContentLength();
                // getContentLength gives -1 when the length is unknown, and that also fails this
                // check, so an unknown size is treated as a bad link.
                if (fileLength == 0 || fileLength < 300) {
                    errLink();
                    return null;
                }
                // openStream opens a second connection; the first one only supplied the length.
                InputStream input = new BufferedInputStream(url.openStream());
                File dir = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + PreferenceManager.getDefaultSharedPreferences(VKApplication.context).getString("cacheDirCoffee", "RenlaRia") + "/" + "OTA");
                // mkdir creates only the final OTA folder, so its parent must already exist.
                if (!dir.exists()) {
                    dir.setWritable(true);
                    dir.mkdir();
                }
                OutputStream output = new FileOutputStream(dir + "/" + "RenlaRia_Update" + CONTROL_VERSION + ".apk");

                byte data[] = new byte[1024];
                int count;
                // Reset because the field is static and keeps the previous run's count.
                total = 0;
                int lastProgress = -1;
                int read = 1;
                long time = 0;
                long start = System.currentTimeMillis();
                while ((count = input.read(data)) != -1) {
                    total += count;
                    // Integer percent, e.g. 512000 * 100 / 1024000 = 50. It is published only when
                    // the value changes, so at most about 101 updates.
                    int currentProgress = Math.round(total * 100 / fileLength);
                    if (lastProgress != currentProgress) {
                        lastProgress = currentProgress;
                        publishProgress(lastProgress);
                    }

                    // About every 300 ms, speed is computed from the reads counted in that window,
                    // then the window restarts; read goes to 0 and is incremented to 1 just below.
                    if (time >= 300) {
                        speed(time, read);
                        start = System.currentTimeMillis();
                        size(total, fileLength);
                        read = 0;
                    }
                    read++;
                    time = System.currentTimeMillis() - start;

                    output.write(data, 0, count);
                }
                // On an exception these closes are skipped and the message is returned instead.
                output.flush();
                output.close();
                input.close();
            } catch (Exception e) {
                // onPostExecute ignores this string and decides only from fileLength and total.
                return e.getMessage();
            }
            return null;
        }

        @Override
        protected void onProgressUpdate(Integer... progress) {
            super.onProgressUpdate();
            mBuilder.setContentTitle("Загрузка обновления");
            mBuilder.setProgress(100, progress[0], false);
            mBuilder.setContentText("Скорость: " + getSpeed() + "; " + "Размер: " + getSize());
            mBuilder.setOngoing(true);
            mNotifyManager.notify(idNotif, mBuilder.build());
        }

        @Override
        protected void onPostExecute(String result) {
            mBuilder.setContentTitle("Загрузка обновления");
            mBuilder.setOngoing(false);
            // Three outcomes: bad length, byte count short of the length (interrupted), or
            // complete, which leads to install. Each posts a final state and then cancels the
            // notification at once.
            if (fileLength == 0 || fileLength < 300) {
                mBuilder.setContentTitle("Загрузка обновления");
                mBuilder.setContentText("Ошибка :(");
                mNotifyManager.notify(idNotif, mBuilder.build());
                mNotifyManager.cancel(idNotif);
                errLink();
            } else if (total != fileLength) {
                mBuilder.setContentTitle("Загрузка обновления");
                mBuilder.setContentText("Ошибка :(");
                mNotifyManager.notify(idNotif, mBuilder.build());
                mNotifyManager.cancel(idNotif);
                errDownload();
            } else {
                mBuilder.setContentTitle("Загрузка обновления");
                mBuilder.setContentText("Загрузка завершена :)");
                mNotifyManager.notify(idNotif, mBuilder.build());
                mNotifyManager.cancel(idNotif);
                updateApp();
            }
        }

        /**
         * Sizes are in units of 1024*1000 bytes; total 2048000 of 4096000 gives "2.0 Мб / 4.0 Мб".
         */
        private void size(long total, int fileLength) {
            double res = (double) total / (1024 * 1000);
            double res2 = (double) fileLength / (1024 * 1000);

            StringBuilder sizeBuilder = new StringBuilder(1024);
            String out = String.valueOf(df.format(res));
            sizeBuilder.append(out);
            sizeBuilder.append(" Мб");
            sizeBuilder.append(" / ");
            String out2 = String.valueOf(df.format(res2));
            sizeBuilder.append(out2);
            sizeBuilder.append(" Мб");
            size = sizeBuilder.toString();
        }

        private String getSize() {
            return size;
        }

        /**
         * Each read counts as roughly 1 KB (buffer size), so reads/ms*1000 gives KB/s. For
         * example, 300 reads in 300 ms gives 1000.0 КБ/с, and 400 reads gives 1333.3, which is
         * above 1024 and becomes 1.3 МБ/с.
         */
        private void speed(long time, long read) {
            double res1 = (double) (read * 1.0) / time;
            double res = (res1) * 1000;
            String speedCon = " КБ/с";
            if (res > 1024) {
                res = res / 1024;
                speedCon = " МБ/с";
            }
            speed = df.format(res) + speedCon;
        }

        private String getSpeed() {
            return speed;
        }
    }
}
