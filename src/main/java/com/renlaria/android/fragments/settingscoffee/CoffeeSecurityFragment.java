/*
 * Builds the security settings screen from a preference resource and wires each entry to
 * PinCodeData and shared preferences: the pin-code editor, the lock-timeout picker, the pin-code
 * and fingerprint switches and the anonymous-encryption switch. updatePinLabel enables or disables
 * the pin-dependent and fingerprint entries from the current state. It runs once at creation and
 * again whenever a broadcast with the UPDATE_LABEL action arrives. checkDep rewrites the
 * anonymous-encryption summary and disables that switch unless the user appears in one of several
 * stored lists. The receiver registered in onCreate is unregistered in onDestroy.
 */
package com.renlaria.android.fragments.settingscoffee;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.preference.Preference;
import android.support.v7.preference.PreferenceManager;
import android.text.Html;
import android.widget.NumberPicker;
import android.widget.Toast;

import com.renlaria.android.Global;
import com.renlaria.android.Helper;
import com.renlaria.android.MenuListData;
import com.renlaria.android.PasswordCoffee;
import com.renlaria.android.PinCodeData;
import com.renlaria.android.R;
import com.renlaria.android.SPGet;
import com.renlaria.android.VKAlertDialog;
import com.renlaria.android.VKApplication;
import com.renlaria.android.fragments.MaterialPreferenceToolbarFragment;

import java.util.ArrayList;

public class CoffeeSecurityFragment extends MaterialPreferenceToolbarFragment {
    /**
     * Action string the receiver listens for; a broadcast carrying it makes this screen recompute
     * its pin and fingerprint labels.
     */
    public static final String UPDATE_LABEL = "com.renlaria.android.PIN_UPDATE_LABEL";
    /**
     * Ignores any intent whose action is not UPDATE_LABEL, so only that one broadcast triggers a
     * refresh.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (UPDATE_LABEL.equals(intent.getAction()))
                updatePinLabel();
        }
    };

    @Override
    public void onCreate(Bundle saved) {
        super.onCreate(saved);
        // Must run before any findPreference call below, including those inside checkDep and
        // updatePinLabel, or those lookups find nothing.
        addPreferencesFromResource(R.xml.coffee_security);

        try {
			final IntentFilter f = new IntentFilter();
			f.addAction(UPDATE_LABEL);
			// Registered with a permission, so only senders holding that permission reach this
			// receiver; any failure is swallowed and the screen still works without live refresh.
			getActivity().registerReceiver(receiver, f, "com.renlaria.android.permission.ACCESS_DATA", null);
		} catch (Exception ignored) {}
        // Sets the initial anonymous-encryption summary and the enabled states before any listener
        // can fire.
        checkDep();
        updatePinLabel();

        //PASS
        findPreference("passAppEdit").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                // Opens the pin-code editor; after it saves, the UPDATE_LABEL broadcast is what
                // refreshes this screen's labels.
                new PasswordCoffee(getActivity(), 1);
                return true;
            }
        });

        //TIME
        findPreference("timeLock").setSummary(getTime());
        findPreference("timeLock").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                timeLock(getActivity());
                return true;
            }
        });

        //ON/OFF PIN-CODE
        findPreference("goSetPinN").setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object o) {
                if (o.toString()=="false"){
                    PinCodeData.offPinCode();
                    // Switching off also clears the stored "PIN" flag so menu and startup code no
                    // longer see the pin as active.
                    MenuListData.saveResult("PIN", -1);
                    SPGet.DEF().edit().remove("PIN").commit();
                    Toast.makeText(getActivity(), "Pin-код выключен", Toast.LENGTH_SHORT).show();
                }else{
                    // Turning on is allowed only when a pin code is stored; otherwise the switch
                    // is forced back to off and the user is told to set a pin first.
                    if(!PinCodeData.isEmptyPinCode()) {
                        PinCodeData.onPinCode();
                        SPGet.DEF().edit().putBoolean("PIN", true).commit();
                        MenuListData.returnPos("PIN");
                        Toast.makeText(getActivity(), "Pin-код включен", Toast.LENGTH_SHORT).show();
                    }else{
                        MaterialSwitchPreference chDir=(MaterialSwitchPreference) findPreference("goSetPinN");
                        chDir.setChecked(false);
                        Toast.makeText(getActivity(), "Для начала установите pin-код", Toast.LENGTH_SHORT).show();
                    }
                }
                return true;
            }
        });

        //ON/OFF FINGER
        findPreference("finger").setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object o) {
                if (o.toString()=="true"){
                    PinCodeData.onFinger();
                    Toast.makeText(getActivity(), "Очепяток включен", Toast.LENGTH_SHORT).show();
                }else{
                    // Switching the fingerprint option off changes PinCodeData only while a pin
                    // code exists; without one, nothing is stored.
                    if(!PinCodeData.isEmptyPinCode()) {
                        PinCodeData.offFinger();
                        Toast.makeText(getActivity(), "Очепяток выключен", Toast.LENGTH_SHORT).show();
                    }
                }
                return true;
            }
        });

        //ANON. ENC. ON/OFF
        findPreference("anonEncr").setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object o) {
                if (o.toString()=="true") {
					// Writes the flag to the default preferences directly, then checkDep rebuilds
					// the summary for the new state.
					PreferenceManager.getDefaultSharedPreferences(VKApplication.context).edit().putBoolean("anonEncr", true).commit();
					checkDep();
					Toast.makeText(getActivity(), "Анонимное шифрование включено", Toast.LENGTH_SHORT).show();
				} else {
					PreferenceManager.getDefaultSharedPreferences(VKApplication.context).edit().putBoolean("anonEncr", false).commit();
					checkDep();
					Toast.makeText(getActivity(), "Анонимное шифрование выключено", Toast.LENGTH_SHORT).show();
				}

                return true;
            }
        });
    }

    @Override
    public void onDestroy() {
        try {
            // Wrapped because registration may have failed in onCreate, and unregistering a
            // receiver that was never registered throws IllegalArgumentException.
            getActivity().unregisterReceiver(receiver);
        } catch (Exception ignored) {}
        super.onDestroy();
    }

    /**
     * These labels are both the picker's displayed text and the keys of the switch in timeLock, so
     * the Russian text in both places must match character for character.
     */
    final String STRONG="2 секунды";
    final String TWENTY_SECONDS="20 секунд";
    final String ONE_MINUTE="1 минута";
    final String FIVE_MINUTES="5 минут";
    final String HALF_HOUR="Полчаса";
    final String ONE_HOUR="1 час";
    final String SIX_HOURS="6 часов";
    final String MANUAL="Блокировать вручную и при новом запуске";
    /**
     * Maps the stored PinCodeData time constant to its label; returns an empty string when the
     * stored value matches none of the eight constants.
     */
    private String getTime(){
        String time="";
        if (PinCodeData.getTime()==PinCodeData.STRONG){
            time=STRONG;
        }else if (PinCodeData.getTime()==PinCodeData.TWENTY_SECONDS){
            time=TWENTY_SECONDS;
        }else if (PinCodeData.getTime()==PinCodeData.ONE_MINUTE){
            time=ONE_MINUTE;
        }else if (PinCodeData.getTime()==PinCodeData.FIVE_MINUTES){
            time=FIVE_MINUTES;
        }else if (PinCodeData.getTime()==PinCodeData.HALF_HOUR){
            time=HALF_HOUR;
        }else if (PinCodeData.getTime()==PinCodeData.ONE_HOUR){
            time=ONE_HOUR;
        }else if (PinCodeData.getTime()==PinCodeData.SIX_HOURS){
            time=SIX_HOURS;
        }else if (PinCodeData.getTime()==PinCodeData.MANUAL){
            time=MANUAL;
        }
        return time;
    }
    private void timeLock(Activity act) {
        // Start index into the six-entry picker list; STRONG, TWENTY_SECONDS or any unknown stored
        // value fall back to 0, so a stored TWENTY_SECONDS opens the picker on "1 минута".
        int item=0;
        if (PinCodeData.getTime()==PinCodeData.ONE_MINUTE){
            item=0;
        }else if (PinCodeData.getTime()==PinCodeData.FIVE_MINUTES){
            item=1;
        }else if (PinCodeData.getTime()==PinCodeData.HALF_HOUR){
            item=2;
        }else if (PinCodeData.getTime()==PinCodeData.ONE_HOUR){
            item=3;
        }else if (PinCodeData.getTime()==PinCodeData.SIX_HOURS){
            item=4;
        }else if (PinCodeData.getTime()==PinCodeData.MANUAL){
            item=5;
        }


        // options feeds the picker's display, while acts is a parallel list read back by index
        // when the dialog is confirmed.
        ArrayList<String> options = new ArrayList<>();
        final ArrayList<String> acts=new ArrayList<>();
        options.add(ONE_MINUTE);acts.add(ONE_MINUTE);
        options.add(FIVE_MINUTES);acts.add(FIVE_MINUTES);
        options.add(HALF_HOUR);acts.add(HALF_HOUR);
        options.add(ONE_HOUR);acts.add(ONE_HOUR);
        options.add(SIX_HOURS);acts.add(SIX_HOURS);
        options.add(MANUAL);acts.add(MANUAL);
        VKAlertDialog.Builder builder=new VKAlertDialog.Builder(act);
        builder.setTitle("Установите время блокировки");
        final NumberPicker numberPicker = new NumberPicker(act);
		// Blocking descendant focus keeps the picker's inner text field from taking focus, so
		// values are scrolled rather than typed.
		numberPicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        numberPicker.setMinValue(0);
        numberPicker.setMaxValue(options.size() - 1);
        numberPicker.setValue(item);
        String[] items=new String[options.size()];
        for (int a=0;a<options.size();a++) {
            items[a] = options.get(a);
        }
        numberPicker.setDisplayedValues(items);
        builder.setView(numberPicker);
        // The confirming action sits in the negative-button slot but is labelled OK and saves the
        // picked value.
        builder.setNegativeButton(R.string.ok, new DialogInterface.OnClickListener() {
			@Override
            public void onClick(DialogInterface dialog, int which) {
                // Picker value runs 0 to 5 and indexes acts; for example value 2 gives "Полчаса",
                // which stores HALF_HOUR.
                int value=numberPicker.getValue();

                switch (acts.get(value)){
                    case "2 секунды":
                        PinCodeData.setTime(PinCodeData.STRONG);
                        break;
                    case "20 секунд":
                        PinCodeData.setTime(PinCodeData.TWENTY_SECONDS);
                        break;
                    case "1 минута":
                        PinCodeData.setTime(PinCodeData.ONE_MINUTE);
                        break;
                    case "5 минут":
                        PinCodeData.setTime(PinCodeData.FIVE_MINUTES);
                        break;
                    case "Полчаса":
                        PinCodeData.setTime(PinCodeData.HALF_HOUR);
                        break;
                    case "1 час":
                        PinCodeData.setTime(PinCodeData.ONE_HOUR);
                        break;
                    case "6 часов":
                        PinCodeData.setTime(PinCodeData.SIX_HOURS);
                        break;
                    case "Блокировать вручную и при новом запуске":
                        PinCodeData.setTime(PinCodeData.MANUAL);
                        break;
                }
                // Refreshes the summary from the stored value just saved, so it reflects what
                // PinCodeData now holds.
                findPreference("timeLock").setSummary(getTime());
            }
        });
        builder.create().show();
    }

    private void checkDep(){
        String summaryDep="";
        // True only when the user matches none of the checks: the "bv" value differs from the
        // decrypted constant and the uid is absent from all four comma-delimited lists. Each uid
        // is wrapped in commas so uid 12 does not match inside ",123,"; the lists must therefore
        // begin and end with a comma.
        if(
				!VKApplication.context.getSharedPreferences("Additional", 0).getString("bv", "bv").equals(Helper.decrypt("1yyF4slwKYe1J/2lOLNSjQ==")) &&
						!VKApplication.context.getSharedPreferences("OTA", 0).getString("internalAccess", "").contains(","+String.valueOf(Global.uid)+",") &&
						!VKApplication.context.getSharedPreferences("VERIFICATION", 0).getString("helpers", "").contains(","+Global.uid+",") &&
						!VKApplication.context.getSharedPreferences("VERIFICATION", 0).getString("donnated", "").contains(","+Global.uid+",") &&
						!VKApplication.context.getSharedPreferences("VERIFICATION", 0).getString("donnatedVerifCoffee", "").contains(","+Global.uid+",")
				){
            // Html markup, since the summary is passed through Html.fromHtml; its presence is also
            // the signal used below to disable the switch.
            summaryDep="<b>Внимание, для пользователей, которые не поддержали проект, не могут включить данную опцию. " +
					"<br>Как поддержать проект: Настройки-> О проекте VK Coffee-> Поддержать проект</b><br>";
        }


        String summaryAnonAxolot="Из итогового шифра убирается часть <i>VK CO FF EE</i>";
        findPreference("anonEncr").setSummary(Html.fromHtml(summaryDep+summaryAnonAxolot));
        // Only ever disables the switch; nothing in this method sets it back to enabled.
        if(summaryDep.length()!=0){findPreference("anonEncr").setEnabled(false);}
    }

    /**
     * Recomputes fingerprint availability and pin-dependent states; called at creation and on each
     * UPDATE_LABEL broadcast.
     */
    private void updatePinLabel() {
        //FINGER
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // FingerprintManager exists only from API 23, which is why this lookup sits inside the
            // SDK check.
            final FingerprintManager fingerprintManager = (FingerprintManager) getActivity().getSystemService(Context.FINGERPRINT_SERVICE);
            // Missing service or hardware and missing enrolled fingerprints each disable the
            // switch with their own summary; only when both checks pass is it enabled.
            if (fingerprintManager == null || !fingerprintManager.isHardwareDetected()) {
                findPreference("finger").setEnabled(false);
                findPreference("finger").setSummary("Устройство не поддерживает данную функцию");
            }else if (!fingerprintManager.hasEnrolledFingerprints()) {
                findPreference("finger").setEnabled(false);
                findPreference("finger").setSummary("В настройках устройста нет отпечатков пальцев");
            }else {
                findPreference("finger").setEnabled(true);
            }
        } else {
            findPreference("finger").setEnabled(false);
            findPreference("finger").setSummary("Доступно только на Android 6.0 и выше.");
        }


        // Whether a pin is stored gates the pin switch and the timeout entry, and picks the
        // editor's title between setting and changing the pin.
        boolean pin = !PinCodeData.isEmptyPinCode();
        if (pin) {
            findPreference("goSetPinN").setEnabled(true);
            findPreference("timeLock").setEnabled(true);
            findPreference("goSetPinN").setSummary("");
            findPreference("passAppEdit").setTitle("Поменять pin-код");
        } else {
            findPreference("goSetPinN").setEnabled(false);
            findPreference("timeLock").setEnabled(false);
            findPreference("goSetPinN").setSummary("Для начала установите pin-код");
            findPreference("passAppEdit").setTitle("Установить pin-код");
        }
    }
}
