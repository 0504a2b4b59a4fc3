/*
 * Settings screen built from R.xml.preferences. onCreate wires each preference key either to a
 * navigation target or to a listener class that holds this fragment and calls back into its
 * package-private fields and methods. Login goes from doAuthMulti to a SettingsCancelLoginHandler
 * and then to loginMulti, which saves the slot and starts TransientAuthActivity. The icon and
 * first-start pickers store their dialogs in alertIcon and alertFirstStart so that their click
 * listeners can hide them.
 */
package com.renlaria.android.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Environment;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.renlaria.android.DirSelect;
import com.renlaria.android.Global;
import com.renlaria.android.GlobalMethodsCoffee;
import com.renlaria.android.MAC;
import com.renlaria.android.Navigate;
import com.renlaria.android.OnlineSNL;
import com.renlaria.android.R;
import com.renlaria.android.SPGet;
import com.renlaria.android.TimeUtils;
import com.renlaria.android.TransientAuthActivity;
import com.renlaria.android.VKAlertDialog;
import com.renlaria.android.VKApplication;
import com.renlaria.android.api.APIRequest;
import com.renlaria.android.api.APIUtils;
import com.renlaria.android.fragments.settingscoffee.CoffeeVisualFragment;

import java.io.File;
import java.io.IOException;

public class SettingsFragment extends PreferenceFragment {

	/**
	 * Sent with the token request only when doAuthMulti is called with withCaptcha true, and read
	 * at call time, so it must be set before such a retry.
	 */
	String captcha_key;
	AlertDialog alertFirstStart;
	AlertDialog alertIcon;
	AlertDialog alertloginpass;
	/**
	 * Storage root resolved in onCreate; SettingsChangePathPermListener makes it writable and
	 * prints its flags.
	 */
	File SCE;

	/**
	 * Flat pairs of preference key and Navigate target: each even index is a key and the following
	 * odd index is its fragment name, so the array length must stay even.
	 */
	private static final String[] SCREENS = {"coffeeAbout", "CoffeeAboutFragment", "coffeeVisual", "CoffeeVisualFragment",
			"coffeeSecurity", "CoffeeSecurityFragment", "coffeeOnline", "CoffeeOnlineFragment", "coffeeServer", "CoffeeServerFragment",
			"coffeeDebugInf", "CoffeeDebugInfFragment"};
	/**
	 * Component-name suffixes appended to the package name; the position in this array is the
	 * iconChoice index that gets enabled.
	 */
	private static final String[] ICONS = {".Standard", ".defaultNameRenlaRia", ".RenlaRiaDefaultIcon", ".RenlaRia", ".RenlaRiaMaterial"};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.preferences);
		// SECONDARY_STORAGE wins, then EXTERNAL_STORAGE, and
		// Environment.getExternalStorageDirectory() is used only when both are unset.
		String sce = System.getenv("SECONDARY_STORAGE");
		if (sce == null)
			sce = System.getenv("EXTERNAL_STORAGE");
		SCE = sce != null ? new File(sce) : Environment.getExternalStorageDirectory();

		for (int i = 0; i < SCREENS.length; i += 2) {
			// Copied into a final local on each pass so every anonymous listener keeps its own
			// target, e.g. coffeeVisual opens CoffeeVisualFragment.
			final String name = SCREENS[i + 1];
			findPreference(SCREENS[i]).setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
				public boolean onPreferenceClick(Preference preference) {
					Navigate.to(name, new Bundle(), getActivity());
					return true;
				}
			});
		}
		findPreference("accounts").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
			public boolean onPreferenceClick(Preference preference) {
				// Captured before the thread starts so the UI-thread callback uses this activity
				// rather than a later getActivity() result.
				final Activity activity = getActivity();
				if (MAC.getCount() > 0) {
					MAC.viewAccs(activity);
					return true;
				}
				// With no saved accounts, the current uid, token and secret are added as the first
				// account off the main thread, and the list is shown only after that completes.
				new Thread(new Runnable() {
					public void run() {
						MAC.addAcc(Global.uid, Global.accessToken, Global.secret, false);
						activity.runOnUiThread(new Runnable() {
							public void run() {
								MAC.viewAccs(activity);
							}
						});
					}
				}).start();
				return true;
			}
		});
		// Each key must exist in R.xml.preferences: findPreference returns null for a missing key,
		// and the chained call would then throw.
		findPreference("passAppEdit").setOnPreferenceClickListener(new SettingsPassAppEditListener(this));
		findPreference("goSetPin").setOnPreferenceChangeListener(new SettingsGoSetPinListener(this));
		findPreference("multiAccDebug").setOnPreferenceClickListener(new SettingsMultiAccDebugListener(this));
		findPreference("outRequests").setOnPreferenceClickListener(new SettingsOutRequestsListener(this));
		findPreference("RenlaRia_icon").setOnPreferenceClickListener(new SettingsIconListener(this));
		findPreference("firstStart").setOnPreferenceClickListener(new SettingsFirstStartListener(this));
		findPreference("update").setSummary(getOTAInf());
		findPreference("update").setOnPreferenceClickListener(new SettingsUpdateListener(this));
		findPreference("sendOffline").setOnPreferenceClickListener(new SettingsSendOfflineListener(this));
		findPreference("debugStart").setOnPreferenceClickListener(new SettingsDebugStartListener(this));
		findPreference("pubCoffee").setOnPreferenceClickListener(new SettingsPubCoffeeListener(this));
		findPreference("settingsList").setOnPreferenceClickListener(new SettingsListListener(this));
		findPreference("aboutProj").setOnPreferenceClickListener(new SettingsAboutProjListener(this));
		findPreference("debugMode").setOnPreferenceClickListener(new SettingsFragment$34(this));
		// The external storage directory and the custom state are captured when the screen is
		// created, not when the item is clicked.
		findPreference("changePathPerm").setOnPreferenceClickListener(new SettingsChangePathPermListener(this, Environment.getExternalStorageDirectory(), DirSelect.getCustomState()));
		findPreference("selectPlatform").setOnPreferenceClickListener(new SettingsSelectPlatformListener(this));
		findPreference("postingOffline").setOnPreferenceChangeListener(new SettingsPostingOfflineListener(this));
		findPreference("globalType").setOnPreferenceChangeListener(new SettingsGlobalTypeListener(this));
	}

	@Override
	public void onResume() {
		super.onResume();
		getActivity().setTitle("Настройки");
	}

	/**
	 * The activity argument is not passed on; the restart call takes no parameters.
	 */
	public static void doRestart(Activity activity) {
		GlobalMethodsCoffee.doRestart();
	}

	void callRestart() {
		GlobalMethodsCoffee.callRestart(getActivity());
	}

	boolean isOnline() {
		return GlobalMethodsCoffee.isOnline();
	}

	void doAuthMulti(String login, String pass, boolean withCaptcha, int slot) {
		RequestParams params = new RequestParams();
		params.put("grant_type", "password");
		params.put("username", login);
		params.put("password", pass);
		params.put("2fa_supported", "1");
		params.put("v", APIRequest.API_VERSION);
		if (withCaptcha)
			params.put("captcha_key", captcha_key);
		SettingsCancelLoginHandler handler = new SettingsCancelLoginHandler(new SettingsCancelListener(this), login, slot, pass);
		try {
			// The request is asynchronous; its outcome reaches the handler, which may call
			// loginMulti with this login, pass and slot.
			new AsyncHttpClient().post(APIUtils.getServer() + "/token", params, handler);
		} catch (IOException x) {
			// String.valueOf turns a null message into "null", which contains neither "2fa" nor
			// "captcha_sid", so this path always ends in the handler's last toast.
			handler.onFailure(0, null, String.valueOf(x.getMessage()), x);
		}
	}

	void loginMulti(String login, String pass, int slot) {
		// For slot 2 this writes countAcc=2 and login2 set to the login; commit() finishes before
		// the auth activity starts.
		SPGet.DEF().edit().putInt("countAcc", slot).putString("login" + slot, login).commit();
		startActivity(new Intent(getActivity(), TransientAuthActivity.class).putExtra("login", login).putExtra("password", pass));
	}

	public static String getOTAInf() {
		// Without a stored serverTime, the value 1 is what TimeUtils.langDate formats.
		int lastSync = VKApplication.context.getSharedPreferences("OTA", Context.MODE_PRIVATE).getInt("serverTime", 1);
		return "Последняя синхронизация была " + TimeUtils.langDate(lastSync) + "\nНажмите для новой синхронизации/проверки обновлений.";
	}

	public void sendOffline() {
		sendOffline(getActivity());
	}

	/** Goes offline on a worker thread, as the menu's OFFLINE entry and this screen's entry do. */
	public static void sendOffline(Context context) {
		new Thread(new Runnable() {
			public void run() {
				OnlineSNL.setOffline();
			}
		}).start();
		// The toast appears right away, before setOffline on the worker thread has finished.
		Toast.makeText(context, "Через 45 секунд Вы в offline", Toast.LENGTH_SHORT).show();
	}

	public void iconChoise() {
		// Defaults to item 4 when no iconChoice was stored.
		int item = SPGet.DEF().getInt("iconChoice", 4);
		VKAlertDialog.Builder builder = new VKAlertDialog.Builder(getActivity());
		builder.setTitle("Выберите подходящий вариант иконки");
		builder.setNegativeButton("Отмена", new SettingsCancelListener(this));
		builder.setSingleChoiceItems(CoffeeVisualFragment.ICON_ITEMS, item, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				SPGet.DEF().edit().putInt("iconChoice", which).commit();
				String pkg = getActivity().getPackageName();
				// Only the component at index which is enabled and the rest are disabled, with
				// DONT_KILL_APP; for which 1, .defaultNameRenlaRia is the one left enabled.
				for (int i = 0; i < ICONS.length; i++)
					getActivity().getPackageManager().setComponentEnabledSetting(new ComponentName(pkg, pkg + ICONS[i]),
							i == which ? PackageManager.COMPONENT_ENABLED_STATE_ENABLED : PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
				Toast.makeText(getActivity(), "Возможно, понадобится перезапустить лаунчер вручную для результата. Если такой возможности нет, то перезагрузить устройство", Toast.LENGTH_LONG).show();
				alertIcon.hide();
			}
		});
		// alertIcon is assigned before show(), so the item listener can hide it on the first tap.
		alertIcon = builder.create();
		alertIcon.show();
	}

	public void selectFirstStart() {
		// Defaults to item 1 when firstOpenApp was never saved.
		int item = SPGet.DEF().getInt("firstOpenApp", 1);
		VKAlertDialog.Builder builder = new VKAlertDialog.Builder(getActivity());
		builder.setTitle("Выберите подходящий раздел при открытии приложения");
		builder.setNegativeButton("Отмена", new SettingsCancelListener(this));
		builder.setSingleChoiceItems(CoffeeVisualFragment.FIRST_START_ITEMS, item, new SettingsFirstStartChoiceListener(this));
		alertFirstStart = builder.create();
		alertFirstStart.show();
	}
}
