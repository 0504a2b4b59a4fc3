/*
 * Builds a debug-information settings screen from the coffee_debug_inf XML and fills its summaries
 * with device, display, storage and firmware details gathered by the private helpers. onCreate
 * runs once: it sets the summaries, then attaches click handlers that open debug screens, reset
 * per-user platform preferences or restart C2DM registration. The helpers only read state from
 * Build, Resources, system properties, the package manager and SharedPreferences, and turn it into
 * strings. The uiInfo text is HTML and goes through Html.fromHtml; the others are plain text with
 * newlines.
 */
package com.renlaria.android.fragments.settingscoffee;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.preference.Preference;
import android.support.v7.preference.PreferenceCategory;
import android.support.v7.preference.PreferenceManager;
import android.text.Html;
import android.util.DisplayMetrics;
import android.widget.Toast;

import com.renlaria.android.C2DM;
import com.renlaria.android.CustomDB;
import com.renlaria.android.DebugPrefsActivity;
import com.renlaria.android.DirSelect;
import com.renlaria.android.Global;
import com.renlaria.android.Java;
import com.renlaria.android.NetworkStateReceiver;
import com.renlaria.android.R;
import com.renlaria.android.VKApplication;
import com.renlaria.android.fragments.MaterialPreferenceToolbarFragment;
import com.renlaria.android.navigation.Navigate;

import java.io.File;

public class CoffeeDebugInfFragment extends MaterialPreferenceToolbarFragment
{

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.coffee_debug_inf);
		findPreference("device").setSummary(deviceInfo());
		findPreference("ui").setSummary(Html.fromHtml(uiInfo()));
		findPreference("changePathPerm").setSummary(filePerm());
		findPreference("debugStart").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener()
		{

			@Override
			public boolean onPreferenceClick(Preference preference)
			{
				startDebug();
				return true;
			}
		});
		// Reads two entries, clears the whole per-user "Platform" file, then writes those entries
		// back, so they survive the reset; commit() makes each write finish before the next step.
		findPreference("clearPlatfrom").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener()
		{
			@Override
			public boolean onPreferenceClick(Preference preference)
			{
				String temp1 = VKApplication.context.getSharedPreferences("Platform"+CustomDB.currentUID(), Context.MODE_PRIVATE).getString("", "");
				String temp2 = VKApplication.context.getSharedPreferences("Platform"+CustomDB.currentUID(), Context.MODE_PRIVATE).getString("", "");
				VKApplication.context.getSharedPreferences("Platform"+CustomDB.currentUID(), Context.MODE_PRIVATE).edit().clear().commit();
				VKApplication.context.getSharedPreferences("Platform"+CustomDB.currentUID(), Context.MODE_PRIVATE).edit().putString("", temp1).putString("", temp2).commit();
				Toast.makeText(getActivity(), "Данные для платформы очищены", Toast.LENGTH_SHORT).show();
				return true;
			}
		});
		findPreference("debugMode").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener()
		{
			@Override
			public boolean onPreferenceClick(Preference preference)
			{
				Navigate.to(CoffeeInternalDebugFragment.class, new Bundle(), getActivity());
				return true;
			}
		});
		// The debug mode entry is only kept for specific accounts
		if (!String.valueOf(Global.uid).equals(Java.d("")) && !String.valueOf(Global.uid).equals(Java.d("")))
		{
			// The entry lives inside the "app" category, so it has to be removed from that parent
			// rather than from the screen root.
			PreferenceCategory mainCat = (PreferenceCategory) findPreference("app");
			mainCat.removePreference(findPreference("debugMode"));
		}
		findPreference("reRegisterCoffeeGCM").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener()
		{
			@Override
			public boolean onPreferenceClick(Preference preference)
			{
				// stop() returns whether a registration was cancelled, which picks the toast text;
				// the "gcm" preferences are then wiped before registering again.
				boolean test = C2DM.stop();
				Toast.makeText(getActivity(), test ? "Регистрация GCM отменена" : "GCM и так не зарегистрирован", Toast.LENGTH_SHORT).show();
				VKApplication.context.getSharedPreferences("gcm", Context.MODE_PRIVATE).edit().clear().commit();
				// Re-registration runs one second later on the fragment's view, so getView() must
				// be non-null when this is clicked.
				getView().postDelayed(new Runnable()
				{
					@Override
					public void run()
					{
						C2DM.start();
						// Uses VKApplication.context rather than getActivity(), which can return
						// null if the fragment is detached during the delay.
						Toast.makeText(VKApplication.context, "Регистрация GCM обновлена.", Toast.LENGTH_SHORT).show();
					}
				}, 1000);
				return true;
			}
		});
	}

	/**
	 * Returns a three-line plain-text summary: maker, brand and model; Android release, SDK level
	 * and incremental build; and the type reported by NetworkStateReceiver.
	 */
	private String deviceInfo()
	{
		StringBuilder sb = new StringBuilder();

		sb.append("Manufacter: ");
		sb.append(Build.MANUFACTURER);
		sb.append("; ");
		sb.append("Brand: ");
		sb.append(Build.BRAND);
		sb.append("; ");
		sb.append("Model: ");
		sb.append(Build.MODEL);
		sb.append("\n");
		sb.append("Android: ");
		sb.append(Build.VERSION.RELEASE);
		sb.append("; ");
		sb.append("SDK: ");
		sb.append(Build.VERSION.SDK_INT);
		sb.append("; ");
		sb.append("Incr:");
		sb.append(incr());
		sb.append(".");

		sb.append("\n");
		sb.append("Current network: ");
		sb.append(NetworkStateReceiver.getNetworkType());

		return sb.toString();
	}

	/**
	 * Summarises storage paths with their canWrite and canExecute results, then the DirSelect
	 * custom path and the "customDirCh" flag (false when absent).
	 */
	private String filePerm()
	{
		StringBuilder sb = new StringBuilder();

		// String.valueOf turns an unset variable into the text "null", so the File is still
		// created instead of throwing.
		File EXTEN = new File(String.valueOf(System.getenv("EXTERNAL_STORAGE")));

		File API = new File(String.valueOf(Environment.getExternalStorageDirectory().getAbsolutePath()));

		File SCE = null;
		try
		{
			System.getenv("SECONDARY_STORAGE");
			System.getenv("SECONDARY_STORAGE");
			// new File(null) throws NullPointerException when SECONDARY_STORAGE is unset, which
			// sends control to the EXTERNAL_STORAGE fallback below.
			SCE = new File(System.getenv("SECONDARY_STORAGE"));
		}
		catch (Exception e)
		{
			System.getenv("EXTERNAL_STORAGE");
			SCE = new File(String.valueOf(System.getenv("EXTERNAL_STORAGE")));
		}

		File NOW = new File(String.valueOf(DirSelect.getCustomState(0)));

		sb.append("API: "). append(Environment.getExternalStorageDirectory()).append(""+API.canWrite()).append("  E "+API.canExecute());
		sb.append(""+SCE).append(""+SCE.canWrite()).append("  E "+SCE.canExecute());
		sb.append(""+DirSelect.getParsedEXT());
		sb.append("\n");
		sb.append("NOW: ").append(DirSelect.getCustomState(0)).append(""+NOW.canWrite()).append("  E "+NOW.canExecute());
		sb.append("\n");
		sb.append("CUR CH:").append(PreferenceManager.getDefaultSharedPreferences(VKApplication.context).getBoolean("customDirCh",false));
		return sb.toString();
	}

	private void startDebug()
	{
		Context cxt = VKApplication.context;
		Intent intent = new Intent(cxt, DebugPrefsActivity.class);
		// FLAG_ACTIVITY_NEW_TASK is required when startActivity is called on a context that is not
		// an Activity.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		cxt.startActivity(intent);
		Toast.makeText(getActivity(), "Всё на ваш страх и риск!", Toast.LENGTH_SHORT).show();
	}

	/**
	 * Builds four HTML lines: values stored in "RealDeviceUI" (0 when absent), the live
	 * Configuration, density buckets with raw dpi and the screen_size resource, then the firmware
	 * checks.
	 */
	private String uiInfo()
	{
		StringBuilder sb = new StringBuilder();
		Configuration conf = new Configuration();
		conf = getResources().getConfiguration();
		// Configuration.densityDpi exists only from API 17, so older releases show 0.
		int dpi = Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN ? conf.densityDpi : 0;
		SharedPreferences sp = VKApplication.context.getSharedPreferences("RealDeviceUI", Context.MODE_PRIVATE);
		int dpi1 = sp.getInt("densityDpi", 0);
		int height = sp.getInt("screenHeightDp", 0);
		int width = sp.getInt("screenWidthDp", 0);
		int size = sp.getInt("screenLayout", 0);
		sb.append("<b>").append("RC:").append("</b> ");
		sb.append("DDpi: ").append(dpi1).append("; ");
		sb.append("SHDp: ").append(height).append("; ");
		sb.append("SWDp: ").append(width).append("; ");
		sb.append("SL: ").append(getSize(size));
		sb.append("<br>");
		int dpi2 = dpi;
		height = conf.screenHeightDp;
		width = conf.screenWidthDp;
		size = conf.screenLayout;
		sb.append("<b>").append("CC:").append("</b> ");
		sb.append("DDpi: ").append(dpi2).append("; ");
		sb.append("SHDp: ").append(height).append("; ");
		sb.append("SWDp: ").append(width).append("; ");
		sb.append("SL: ").append(getSize(size));
		sb.append("<br>");
		float density1 = sp.getFloat("density", 0);
		int densityDpi = getDeviceDensity();
		float density2 = getResources().getDisplayMetrics().density;
		String sc = getResources().getString(R.string.screen_size);
		sb.append("<b>").append("Base:").append("</b> ");
		sb.append("RR: ").append(currentDPI(density1)).append("; ");
		sb.append("CR: ").append(currentDPI(density2)).append("; ");
		sb.append("DPI: ").append(densityDpi).append("; ");
		sb.append("SAKit: ").append(sc);
		sb.append("<br>");
		boolean flyme = isFlymeOrMIUI();
		boolean miui8 = isMIUI8();
		sb.append("<b>").append("Firmware:").append("</b> ");
		sb.append("Flyme/MIUI: ").append(flyme).append("; ");
		sb.append("MIUI 8 or higher: ").append(miui8);
		return sb.toString();
	}

	private String currentDPI(float dpi)
	{
		// Picks the first bucket whose upper bound the scale does not exceed; for example 2.625
		// fails the 2.0 test and passes the 3.0 test, giving "xxhdpi (2.625)".
		return dpi <= 0.75 ? "ldpi" + " (" + dpi + ")" : dpi <= 1.0 ? "mdpi" + " (" + dpi
				+ ")" : dpi <= 1.5 ? "hdpi" + " (" + dpi + ")" : dpi <= 2.0 ? "xhdpi" + " ("
				+ dpi + ")" : dpi <= 3.0 ? "xxhdpi" + " (" + dpi + ")" : dpi <= 4.0 ? "xxxhdpi" + " (" + dpi
				+ ")" : "WTF?" + " (" + dpi + ")";
	}

	/**
	 * Any exception becomes its toString() text, so the device summary always gets a string.
	 */
	private String incr()
	{
		String s = "";
		try
		{
			s = Build.VERSION.INCREMENTAL;
		}
		catch (Exception e)
		{
			s = e.toString();
		}
		return s;
	}

	private boolean isFlymeOrMIUI()
	{
		// A framework jar at this fixed path is enough for true; otherwise the answer depends on
		// whether the "com.miui.core" package is a system app.
		if (new File("/system/framework/flyme-framework.jar").exists())
		{
			return true;
		}
		else
		{
			try
			{
				PackageManager pm = getActivity().getPackageManager();
				ApplicationInfo ai = pm.getPackageInfo("com.miui.core", 0).applicationInfo;
				// FLAG_SYSTEM has the value 1, so comparing the masked flags with 1 works for this
				// bit.
				boolean isSystemApp = ((ai.flags & ApplicationInfo.FLAG_SYSTEM) == 1);
				return isSystemApp;
			}
			catch (Exception e)
			{
				// A missing package throws NameNotFoundException, which lands here as false.
				return false;
			}
		}
	}

	/**
	 * Returns true only when "com.miui.core" is a system app and the dotted incremental build
	 * passes the version rules below; any parse or lookup failure gives false.
	 */
	private boolean isMIUI8()
	{
		try
		{
			PackageManager pm = getActivity().getPackageManager();
			ApplicationInfo ai = pm.getPackageInfo("com.miui.core", 0).applicationInfo;
			boolean isSystemApp = ((ai.flags & ApplicationInfo.FLAG_SYSTEM) == 1);
			if (isSystemApp)
			{
				// Reads the MIUI version from the parts of the incremental build string
				String vers = Build.VERSION.INCREMENTAL.replace(".", ":");
				int count1 = 0;
				int hack = 0;
				int count2 = 0;
				// This first pass only counts the parts, so count2 holds the total before the
				// checks start.
				for (String s : vers.split(":"))
				{
					count2++;
				}
				for (String s : vers.split(":"))
				{
					count1++;
					System.out.println(s);
					// A first part below 6 gives false and one of 8 or more gives true; for
					// "8.2.1" the loop ends on its first part.
					if (Integer.parseInt(s) < 6 && count1 == 1) return false;
					if (Integer.parseInt(s) >= 8  && count1 == 1) return true;
					if (Integer.parseInt(s) >= 7  && count1 == 2) return true;
					// The second part is kept in hack so that the third part can be checked
					// against it; "6.6.16" therefore returns true on the third part, while
					// "6.5.16" finishes the loop and falls through to false.
					if (count1 == 2) hack = Integer.parseInt(s);
					if (Integer.parseInt(s) == 16  && count1 == 3 && hack == 6) return true;
					if (count2 == 4) return false;
				}
			}
		}
		catch (Exception e)
		{
			return false;
		}
		return false;
	}

	private String getSize(int size)
	{
		// Only the size bits under SCREENLAYOUT_SIZE_MASK choose the label, while the raw value is
		// printed; 0x22 masks to SIZE_NORMAL and gives "NORMAL (34)".
		return (size & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_LARGE ? "LARGE"
				+ " (" + size + ")"
				: (size & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_NORMAL ? "NORMAL"
						+ " (" + size + ")"
						: (size & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_SMALL ? "SMALL"
								+ " (" + size + ")"
								: (size & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_XLARGE ? "XLARGE"
										+ " (" + size + ")"
										: "UNKNOWN" + " (" + size + ")";
	}

	private int getDeviceDensity()
	{
		DisplayMetrics metrics = getResources().getDisplayMetrics();

		return metrics.densityDpi;
	}
}
