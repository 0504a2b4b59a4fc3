/*
 * Builds a settings screen for the online and offline modes that shows which platform identifier
 * is used for posting and which for the online mode. onCreate loads the preferences from XML and
 * registers a receiver for Platform.CHANGE_PLATFORM, so both identifier summaries refresh when the
 * platform changes. It also attaches listeners that ask for confirmation in dialogs before
 * starting threads or the OnlineSNL service. The "stayOnlinePref" and "offline" switches are
 * linked through checkDepency. onDestroy unregisters the receiver that onCreate registered.
 */
package com.renlaria.android.fragments.settingscoffee;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.preference.Preference;
import android.widget.Toast;

import com.renlaria.android.OnlineSNL;
import com.renlaria.android.Platform;
import com.renlaria.android.PlatformData;
import com.renlaria.android.R;
import com.renlaria.android.VKAlertDialog;
import com.renlaria.android.VKApplication;
import com.renlaria.android.fragments.MaterialPreferenceToolbarFragment;

public class CoffeeOnlineFragment extends MaterialPreferenceToolbarFragment {
    /**
     * Refreshes both identifier summaries when a CHANGE_PLATFORM broadcast arrives. The filter
     * registered in onCreate admits only that action, so the check here is a second guard.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            if (Platform.CHANGE_PLATFORM.equals(intent.getAction())) {
                updatePlatformLabel();
                updatePlatformLabelOnline();
            }
        }
    };

    /**
     * Sets the title of "selectPlatform" and builds a three-part summary: a fixed heading, the
     * name Platform.getNamePlatform returns for the current posting platform, and a fixed
     * description after a blank line. It is package-private so that PlatformCancelListener can
     * call it.
     */
    final void updatePlatformLabel(){
        String labelPlatform = "Функция предназначена для смены идентификатора публикации постов, репостов (доступно в APIdog) и обновления фото профиля";
        String label = "Сейчас используется";
        findPreference("selectPlatform").setTitle("Постинг и другое");
        findPreference("selectPlatform").setSummary(label+"\nИдентификатор "+ Platform.getNamePlatform(PlatformData.getCurrentPlatform())+"\n\n"+labelPlatform);

    }
    /**
     * Uses the same layout as updatePlatformLabel, but for the "plat" preference and the platform
     * used for the online mode.
     */
    private void updatePlatformLabelOnline(){
        String labelPlatform = "Функция предназначена для смены идентификатора режима Online";
        String label = "Сейчас используется";
        findPreference("plat").setTitle("Онлайн");
        findPreference("plat").setSummary(label+"\nИдентификатор "+ Platform.getNamePlatform(PlatformData.getCurrentPlatformOnline())+"\n\n"+labelPlatform);
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The preferences must be inflated before any findPreference call below, or those lookups
        // find nothing.
        addPreferencesFromResource(R.xml.coffee_online);
        try {
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(Platform.CHANGE_PLATFORM);
            // Only senders that hold the ACCESS_DATA permission can reach this receiver. Any
            // failure to register is swallowed, and the summaries then change only when the screen
            // is built again.
            getActivity().registerReceiver(receiver, intentFilter, "com.renlaria.android.permission.ACCESS_DATA", null);
        } catch (Exception ignored) {
        }

        // Fills both summaries once here, because the receiver reacts only to later changes.
        updatePlatformLabel();
        updatePlatformLabelOnline();

        findPreference("selectPlatform").setOnPreferenceClickListener(new SelectPlatformClickListener(this));
        // Turning "offline" off asks for confirmation. Cancel switches it back on, and confirm
        // calls OnlineSNL.setOnline on a new thread. Turning it on calls OnlineSNL.setOffline on a
        // new thread at once, with no dialog.
        findPreference("offline").setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            public boolean onPreferenceChange(final Preference preference, final Object newValue) {
                if(newValue.toString()=="false"){
                    VKAlertDialog.Builder builder = new VKAlertDialog.Builder(getActivity());
                    builder.setTitle("Внимание")
                            .setMessage("Вы точно хотите быть Online?")
                            .setCancelable(false)
                            .setNeutralButton("Отмена",
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {
                                            // The listener has already returned true, so the
                                            // unchecked value is stored; cancel has to turn the
                                            // switch back on by hand.
                                            dialog.cancel();
                                            ((MaterialSwitchPreference)findPreference("offline")).setChecked(true);
                                        }
                                    })
                            .setPositiveButton("Точнее не бывает",
                                    new DialogInterface.OnClickListener(){

                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            // The call runs on a new thread so the click handler
                                            // returns at once, and the toast does not wait for it
                                            // to finish.
                                            new Thread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    OnlineSNL.setOnline();
                                                }
                                            }).start();
                                            Toast.makeText(getActivity(), "Вы в Online режиме :)", android.widget.Toast.LENGTH_SHORT).show();
                                        }
                                    });
                    AlertDialog alert = builder.create();
                    alert.show();
                } else {
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            OnlineSNL.setOffline();
                        }
                    }).start();
                    Toast.makeText(getActivity(), "Через 45 секунд Вы в offline", android.widget.Toast.LENGTH_SHORT).show();
                }
                // Returning true always accepts the new value. The dialog branches above reset the
                // switch afterwards when needed.
                return true;
            }
        });
        // Applies the switch dependency once, from the saved values.
        checkDepency();
        findPreference("plat").setOnPreferenceClickListener(new PlatformClickListener(this));



        // Turning "stayOnlinePref" on asks for confirmation. Cancel turns it back off. Confirm
        // keeps it on and starts the OnlineSNL service with the extra online=true, unless
        // OnlineSNL.onlineThread is already set. Turning it off stops the service and applies
        // checkDepency again.
        findPreference("stayOnlinePref").setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {

            @Override
            public boolean onPreferenceChange(final Preference preference, final Object newValue) {
                if(newValue.toString()=="true"){
                    VKAlertDialog.Builder builder = new VKAlertDialog.Builder(getActivity());
                    builder.setTitle("Внимание")
                            .setMessage("Вы точно хотите быть Online?")
                            .setCancelable(false)
                            .setNeutralButton("Отмена",
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {
                                            dialog.cancel();
                                            ((MaterialSwitchPreference) findPreference("stayOnlinePref")).setChecked(false);
                                            // Applies the dependency again after the switch
                                            // changes, so "offline" is enabled or disabled to
                                            // match.
                                            checkDepency();
                                        }
                                    })
                            .setPositiveButton("Точнее не бывает",
                                    new DialogInterface.OnClickListener(){

                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            MaterialSwitchPreference chDir =
                                                    (MaterialSwitchPreference)findPreference("stayOnlinePref");
                                            chDir.setChecked(true);
                                            checkDepency();
                                            // Starts the service only when no onlineThread exists;
                                            // otherwise it only tells the user the process is
                                            // already running.
                                            if (OnlineSNL.onlineThread == null){
                                                Intent i = new Intent(getActivity(), OnlineSNL.class);
                                                i.putExtra("online",true);
                                                getActivity().startService(i);
                                            } else {
                                                Toast.makeText(getActivity(), "Процесс SNL уже запущен", android.widget.Toast.LENGTH_SHORT).show();
                                            }
                                        }
                                    });
                    AlertDialog alert = builder.create();
                    alert.show();
                } else {
                    MaterialSwitchPreference chDir =
                            (MaterialSwitchPreference)findPreference("stayOnlinePref");
                    chDir.setChecked(false);
                    stopService();
                    checkDepency();
                }
                return true;
            }
        });

        // This preference is always disabled, and its summary is replaced with a fixed notice.
        findPreference("phantomOnlinePref").setEnabled(false);
        findPreference("phantomOnlinePref").setSummary("К сожалению эта функция больше недоступна в связи с тем, что vk.com прикрыла техническую возможность для этого. Offline в vk.com тоже больше недоступен :(");

    }

    @Override
    public void onDestroy() {
        try {
            // Pairs with the registration in onCreate. The exception is swallowed so that a
            // receiver that never registered does not break teardown.
            getActivity().unregisterReceiver(receiver);
        } catch (Exception ignored) {
        }
        super.onDestroy();
    }

    /**
     * Sends a stop request to OnlineSNL only when OnlineSNL.onlineThread is set; otherwise it does
     * nothing.
     */
    private void stopService(){
        if (OnlineSNL.onlineThread != null) {
            getActivity().stopService(new Intent(getActivity(), OnlineSNL.class));
        }
    }

    /**
     * Reads the saved "stayOnlinePref" value from the default shared preferences, not from the
     * switch object. When that value is true, "offline" is disabled; when it is false, "offline"
     * is enabled. "stayOnlinePref" stays enabled in both cases. Example: after stay-online is
     * confirmed, the stored value is true, so "offline" becomes disabled.
     */
    private void checkDepency() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(VKApplication.context);
        if (prefs.getBoolean("stayOnlinePref", false)) {
            findPreference("stayOnlinePref").setEnabled(true);
            findPreference("offline").setEnabled(false);
        } else {
            findPreference("stayOnlinePref").setEnabled(true);
            findPreference("offline").setEnabled(true);
        }
    }
}
