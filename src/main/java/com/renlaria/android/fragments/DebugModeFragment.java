/*
 * Shows a preference screen of developer switches and info items loaded from an XML resource, with
 * titles produced by Java.d and the action bar set to standard navigation with a visible title.
 * Two switch items show a toast with the new value and write a boolean to the default shared
 * preferences when changed. One item opens a dialog listing installed packages with their signing
 * certificate fields, and another shows the result of SlidingMenu.hasNavBar for the activity in
 * its summary. The root view gets a white background.
 */
package com.renlaria.android.fragments;

import android.app.ActionBar;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.renlaria.android.Java;
import com.renlaria.android.R;
import com.renlaria.android.VKAlertDialog;
import com.renlaria.android.VKApplication;
import com.renlaria.android.ui.MaterialSwitchPreference;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.List;

public class DebugModeFragment extends PreferenceFragment{
	/**
	 * Assigned in onCreate; the listeners fetch the same default preferences directly instead of
	 * using this field.
	 */
	private SharedPreferences prefs;

	@Override
	public void onAttach(Activity activity){
		super.onAttach(activity);
		activity.getActionBar().setDisplayShowTitleEnabled(true);
		activity.getActionBar().setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
		getActivity().setTitle("Debug Mode :)");

	}

	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		// Load the debug preferences from the XML resource
		prefs = PreferenceManager.getDefaultSharedPreferences(VKApplication.context);
		// Preferences must be added from the resource before the findPreference calls below, which
		// would otherwise return null.
		addPreferencesFromResource(R.xml.preferencesDebugModeCoffee);

		findPreference("").setTitle(Java.d(""));
		// The change listener returns true, so the preference accepts the new value as well as the
		// explicit boolean written below.
		findPreference("").setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
		      	  public boolean onPreferenceChange(Preference preference, Object newValue) {
		      		Toast.makeText(getActivity(), "Значение: "+newValue.toString(), Toast.LENGTH_SHORT).show();
		      		// On "false" the switch is set checked again and true is written; otherwise
		      		// false is written. commit writes synchronously on the UI thread.
		      		if(newValue.toString()=="false"){
		      			MaterialSwitchPreference chDir=(MaterialSwitchPreference)findPreference("");
		      			chDir.setChecked(true);
		      			PreferenceManager.getDefaultSharedPreferences(VKApplication.context).edit().putBoolean(Java.d(""), true).commit();
		      		}else{
		      			PreferenceManager.getDefaultSharedPreferences(VKApplication.context).edit().putBoolean(Java.d(""), false).commit();
		      		}
		      		return true;
		          }
		      });
		findPreference("").setTitle(Java.d(""));
		findPreference("").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
			public boolean onPreferenceClick(Preference preference) {
				showCertificateInfo();
			    return true;
			}
		});
		findPreference("").setTitle(Java.d(""));
		// The summary appends the boolean from SlidingMenu.hasNavBar to the decoded text, so it
		// ends in "true" or "false".
		findPreference("").setSummary(Java.d("")+SlidingMenu.hasNavBar(getActivity()));
		// Returning true marks the click handled; nothing else happens.
		findPreference("").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
			public boolean onPreferenceClick(Preference preference) {
			    return true;
			}
		});
		findPreference("").setTitle(Java.d(""));
		findPreference("").setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
	      	  public boolean onPreferenceChange(Preference preference, Object newValue) {
	      		Toast.makeText(getActivity(), "Значение: "+newValue.toString(), Toast.LENGTH_SHORT).show();
	      		// Mirrors the first switch, but this branch runs on "true": it sets the switch
	      		// checked and writes true, and otherwise writes false.
	      		if(newValue.toString()=="true"){
	      			MaterialSwitchPreference chDir=(MaterialSwitchPreference)findPreference("");
	      			chDir.setChecked(true);
	      			PreferenceManager.getDefaultSharedPreferences(VKApplication.context).edit().putBoolean(Java.d(""), true).commit();
	      		}else{
	      			PreferenceManager.getDefaultSharedPreferences(VKApplication.context).edit().putBoolean(Java.d(""), false).commit();
	      		}
	      		return true;
	          }
	      });
	}
	// Lists installed packages with their signing certificate details in a dialog
	private void showCertificateInfo() {
		// The progress dialog is shown first and dismissed only from the result dialog's button or
		// dismiss callbacks. The package scan runs on the calling thread in between.
		final ProgressDialog progress = new ProgressDialog(getActivity());
	progress.setMessage("Подготовка...");
	progress.setCancelable(true);
	progress.show();
	PackageManager packageManager = getActivity().getPackageManager();
    List<PackageInfo> packageList = packageManager.getInstalledPackages(PackageManager.GET_SIGNATURES);
    int i = 0;
    String res="";
    for (PackageInfo p : packageList)
    {
       String strName = p.applicationInfo.loadLabel(packageManager).toString();
       String strVendor = p.packageName;
       // Each entry starts with a 1-based index, then the app label and the package name, e.g. "1:
       // label; package", followed by that package's certificate lines.
       res+=++i+": "+strName+"; "+strVendor;
       Signature[] signatures = p.signatures;
       // Each signature's bytes are parsed as an X.509 certificate, so a package with several
       // signatures gets one block per signature.
       for(Signature signature : signatures) {
           byte[] rawCert = signature.toByteArray();
           InputStream certStream = new ByteArrayInputStream(rawCert);

           try {
               CertificateFactory certFactory = CertificateFactory.getInstance("");
               X509Certificate x509Cert = (X509Certificate) certFactory.generateCertificate(certStream);
               res+="\nSubject: " + x509Cert.getSubjectDN();
               res+="\nIssuer: " + x509Cert.getIssuerDN();
               res+="\nSerial number: " + x509Cert.getSerialNumber();
               res+="\ngetNotBefore: " + x509Cert.getNotBefore();
               res+="\ngetNotAfter: " + x509Cert.getNotAfter();
               res+="\n\n";
           } catch (CertificateException e) {
               // A certificate that fails to parse prints its stack trace and adds no lines; the
               // remaining signatures and packages are still listed.
               e.printStackTrace();
           }
       }
    }
    // The accumulated text goes into a selectable TextView with small text, so the listing can be
    // copied.
    TextView showText = new TextView(getActivity());
	showText.setGravity(Gravity.BOTTOM);
	showText.setTextSize(11);
	showText.setText(res);
	showText.setTextIsSelectable(true);
	VKAlertDialog.Builder alertDialog = new VKAlertDialog.Builder(getActivity());
	alertDialog.setView(showText).setTitle("Cert debug Inf").setPositiveButton("", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) { progress.dismiss(); }
		}).setOnDismissListener(new DialogInterface.OnDismissListener() {
			public void onDismiss(DialogInterface dialog) { progress.dismiss(); }
		}).show();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
	View view = super.onCreateView(inflater, container, savedInstanceState);
	// The white background is applied to the view built by PreferenceFragment before it is
	// returned.
	view.setBackgroundColor(0xFFFFFFFF);
	return view;
	}

	@Override
    public void onResume() {
    super.onResume();
    }

}
