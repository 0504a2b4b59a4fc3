/*
 * Shows a settings screen for build and sync information, and lets the user start a sync, read the
 * stored change log and opt into test builds. onCreate loads the preference layout, registers a
 * broadcast receiver and wires the click, change and shake handlers. onResume and onPause attach
 * and detach the shake detector, and onDestroy removes the receiver. The sync time, the change log
 * and the test-build flag all live in the private "OTA" shared preferences. Opting in shows a
 * confirmation dialog and then sends an asynchronous membership request, whose answer decides
 * whether the flag is stored or the switch is turned back off.
 */
package com.renlaria.android.fragments.settingscoffee;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.os.Vibrator;
import android.support.v7.preference.Preference;
import android.text.Html;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.renlaria.android.Global;
import com.renlaria.android.GlobalVarsCoffee;
import com.renlaria.android.LoadData;
import com.renlaria.android.OTA;
import com.renlaria.android.R;
import com.renlaria.android.TimeUtils;
import com.renlaria.android.VKAlertDialog;
import com.renlaria.android.VKApplication;
import com.renlaria.android.coffeeexternal.ShakeDetector;
import com.renlaria.android.fragments.MaterialPreferenceToolbarFragment;
import com.renlaria.android.fragments.ProfileFragment;
import com.renlaria.android.navigation.Navigate;
import com.renlaria.android.ui.drawable.RecoloredDrawable;

import org.apache.http.Header;

public class CoffeeServerFragment extends MaterialPreferenceToolbarFragment
{
    /**
     * The accelerometer, sensor manager, shake detector and vibrator are all set in onCreate, and
     * onResume and onPause rely on the first three, so neither may run before onCreate.
     */
    private Sensor mAccelerometer;
    private SensorManager mSensorManager;
    private ShakeDetector mShakeDetector;
    private Vibrator vibrator;

    private BroadcastReceiver receiver = new BroadcastReceiver()
    {
        public void onReceive(Context context, Intent intent)
        {
            // Any other action is ignored, though the filter built in onCreate only holds
            // UPDATED_SERVER.
            if (LoadData.UPDATED_SERVER.equals(intent.getAction()))
            {
                findPreference("update").setSummary(Html.fromHtml(getOTAInf()));
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.coffee_server);
        try
        {
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(LoadData.UPDATED_SERVER);
            // The third argument is a permission the sender must hold, so only broadcasts from
            // holders of it reach the receiver. The null scheduler makes onReceive run on the main
            // thread. Any exception is swallowed, and the screen still loads without the receiver.
            getActivity().registerReceiver(receiver, intentFilter, "com.renlaria.android.permission.ACCESS_DATA", null);
        }
        catch (Exception e)
        {

        }
        mSensorManager = (SensorManager) getActivity().getSystemService(Context.SENSOR_SERVICE);
        vibrator = (Vibrator) getActivity().getSystemService(Context.VIBRATOR_SERVICE);
        // getDefaultSensor returns null on a device without an accelerometer.
        mAccelerometer = mSensorManager
                .getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        mShakeDetector = new ShakeDetector();
        // Each detected shake gives a 100 ms vibration and starts a new LoadData with the same
        // true flag the update click uses. It then rewrites the summary at once from whatever sync
        // time is stored at that moment; the receiver refreshes the summary again when an
        // UPDATED_SERVER broadcast arrives.
        mShakeDetector.setOnShakeListener(new ShakeDetector.OnShakeListener()
        {

            @Override
            public void onShake(int count)
            {
                vibrator.vibrate(100);
                new LoadData(getActivity(), true);
                findPreference("update").setSummary(Html.fromHtml(getOTAInf()));
            }
        });

        // Returning true lets the switch keep the new value at once. Turning the switch back off,
        // on cancel or on a failed check, happens later in the dialog and HTTP callbacks started
        // by onPublicTestChanged.
        findPreference("publicTest").setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener()
        {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue)
            {
                onPublicTestChanged(newValue);
                return true;
            }
        });

        // Color.parseColor reads this string as #AARRGGBB, so the tint carries its own alpha byte.
        findPreference("inf").setIcon(new RecoloredDrawable(getActivity().getResources().getDrawable(R.drawable.coffeeMain), Color.parseColor("#54000c1a")));

        // Both summaries are built as small HTML strings and passed through Html.fromHtml, so
        // their bold and italic tags render.
        findPreference("inf").setSummary(Html.fromHtml(buildVersionInfo()));
        findPreference("update").setSummary(Html.fromHtml(getOTAInf()));

        findPreference("update").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener()
        {
            @Override
            public boolean onPreferenceClick(Preference preference)
            {
                new LoadData(getActivity(), true);
                findPreference("update").setSummary(Html.fromHtml(getOTAInf()));
                return true;
            }
        });

        findPreference("viewChangeLog").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener()
        {
            @Override
            public boolean onPreferenceClick(Preference preference)
            {
                viewChangeLog();
                return true;
            }
        });
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // The detector only gets accelerometer events between onResume and onPause, so shakes do
        // nothing while the screen is in the background. SENSOR_DELAY_UI sets the sampling rate.
        mSensorManager.registerListener(mShakeDetector, mAccelerometer,
                SensorManager.SENSOR_DELAY_UI);
    }

    @Override
    public void onPause()
    {
        mSensorManager.unregisterListener(mShakeDetector);
        super.onPause();
    }

    @Override
    public void onDestroy()
    {
        try
        {
            // unregisterReceiver throws if the receiver is not registered, as when registration in
            // onCreate failed. The catch absorbs that, so super.onDestroy still runs.
            getActivity().unregisterReceiver(receiver);
        }
        catch (Exception e)
        {

        }
        super.onDestroy();
    }

    private String buildVersionInfo()
    {
        String mess = "";
        mess += "<b>VK Coffee: </b> " + OTA.VERSION + "<br>";
        mess += "<b>Стадия:</b> " + "Release" + "<br>";
        mess+= "<b>Ветка:</b> " + OTA.TREE+"<br>";
        // Only 100–999 and 1000–9999 add a testing marker. Values from 1 to 99 add nothing, and
        // values outside 1–9999 (0, negatives, 10000 and above) fall through every branch unmarked
        // too. For example, 250 adds the NOT FOR RELEASE line and 4200 adds the NOT FOR USERS
        // line.
        if (OTA.CONTROL_VERSION > 0 && OTA.CONTROL_VERSION <= 99)
        {
            // release builds get no extra marker
        }
        else if (OTA.CONTROL_VERSION >= 100 && OTA.CONTROL_VERSION <= 999)
            mess+="<i>NOT FOR RELEASE. ONLY FOR TESTING</i>";
        else if (OTA.CONTROL_VERSION >= 1000 && OTA.CONTROL_VERSION <= 9999)
            mess+="<i>NOT FOR USERS. ONLY FOR TESTING</i>";
        return mess;
    }

    private String getOTAInf()
    {
        String mess = "";
        SharedPreferences prefs = VKApplication.context.getSharedPreferences("OTA", Context.MODE_PRIVATE);
        // If the key is absent, the default 1 is passed to TimeUtils.langDate in place of a real
        // sync time.
        int lastSync = prefs.getInt("serverTime", 1);
        mess+= "Последняя синхронизация была <b>"+ TimeUtils.langDate(lastSync) + "</b>"+"<br>"+ "<i>Встряхните устройство или нажмите для новой синхронизации/проверки обновлений.</i>";
        return mess;
    }

    /**
     * Renders the HTML stored under "changeLog" in the "OTA" preferences, or a fixed unavailable
     * text when the key is missing. The dialog is not cancelable, so only its OK button closes it.
     */
    public void viewChangeLog()
    {
        VKAlertDialog.Builder builder = new VKAlertDialog.Builder(getActivity());
        builder.setTitle("Список изменений:")
                .setMessage(Html.fromHtml(VKApplication.context.getSharedPreferences("OTA", Context.MODE_PRIVATE).getString("changeLog", "Недоступен...")))
                .setCancelable(false)
                .setPositiveButton("OK", new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int id)
                    {
                        dialog.cancel();
                    }
                });
        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Receives the switch's proposed value. Turning the switch off writes false to the "OTA"
     * publicTest flag at once. Turning it on asks for confirmation first, and writes true only
     * after the membership check passes.
     */
    private void onPublicTestChanged(Object newValue)
    {
        if (newValue.toString()=="true") {
            VKAlertDialog.Builder builder = new VKAlertDialog.Builder(getActivity());
            builder.setTitle("Внимание")
                    .setMessage("Тестовые версии могут иметь критические ошибки. Так же багрепорт по ним должен быть в отдельной теме. Вы точно хотите получать тестовые версии?")
                    .setCancelable(false)
                    .setNeutralButton("Отмена", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                            // The switch is reverted by hand here because the change listener
                            // already accepted the true value.
                            MaterialSwitchPreference chDir = ((MaterialSwitchPreference) findPreference("publicTest"));
                            chDir.setChecked(false);
                        }
                    })
                    .setPositiveButton("Хочу", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            // Sends an asynchronous GET to API_HOST plus groups.isMember, with the
                            // fixed group id and the current user id from Global.uid. The result
                            // arrives later in one of the two callbacks below.
                            RequestParams params = new RequestParams();
                            params.put("group_id", "78466802");
                            params.put("user_id", Global.uid);
                            AsyncHttpClient client = new AsyncHttpClient();
                            client.get(GlobalVarsCoffee.API_HOST + "groups.isMember", params, new TextHttpResponseHandler() {
                                @SuppressLint("SetJavaScriptEnabled")
                                @Override
                                public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                                    // A failed request turns the switch off and leaves the stored
                                    // flag unchanged.
                                    MaterialSwitchPreference chDir = ((MaterialSwitchPreference) findPreference("publicTest"));
                                    chDir.setChecked(false);
                                }

                                @Override
                                public void onSuccess(int statusCode, Header[] headers, String responseString) {
                                    // The check is a plain substring test on the raw response
                                    // text, so any response containing the character 0 counts as
                                    // not being a member. In that case the switch is reset,
                                    // ProfileFragment opens with the negated group id, and a toast
                                    // explains the refusal; any other response stores the flag.
                                    if (responseString.contains("0")) {
                                        MaterialSwitchPreference chDir = ((MaterialSwitchPreference) findPreference("publicTest"));
                                        chDir.setChecked(false);
                                        Bundle args = new Bundle();
                                        args.putInt("id", -78466802);
                                        Navigate.to(ProfileFragment.class, args, getActivity());
                                        Toast.makeText(getActivity(), "Вы не можете принимать участие в тестировании, так как не подписаны на публичную страницу модификации", Toast.LENGTH_LONG).show();
                                    }
                                    else
                                    {
                                        // commit writes the flag synchronously and returns only
                                        // after it is saved.
                                        VKApplication.context.getSharedPreferences("OTA", Context.MODE_PRIVATE).edit().putBoolean("publicTest", true).commit();
                                    }
                                }
                            });
                        }
                    });
            AlertDialog alert = builder.create();
            alert.show();
        } else
        {
            VKApplication.context.getSharedPreferences("OTA", Context.MODE_PRIVATE).edit().putBoolean("publicTest", false).commit();
        }
    }
}
