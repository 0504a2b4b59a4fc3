/*
 * Sends a profile link built from the given path over Android Beam, but only when the device has
 * an NFC adapter. Any exception is only logged.
 */
package com.renlaria.android;

import android.app.Activity;
import android.net.Uri;
import android.nfc.NdefMessage;
import android.nfc.NdefRecord;
import android.nfc.NfcAdapter;

public class ActivityUtils {

	public static void setBeamLink(Activity activity, String link) {
		try {
			NfcAdapter nfc = NfcAdapter.getDefaultAdapter(activity);
			if (nfc != null)
				nfc.setNdefPushMessage(new NdefMessage(NdefRecord.createUri(Uri.parse("http://vk.com/" + link))), activity);
		} catch (Exception x) {
			Log.w("vk", x);
		}
	}
}
