package com.renlaria.android.media;

import android.net.Uri;
import android.os.Build;

import com.renlaria.android.NetworkStateReceiver;

/** Parameters of the network-quality service's request: the device and its network. */
public class Vigo {

	public static void fillUrlParams(Uri.Builder b) {
		b.appendQueryParameter("platform", "android");
		b.appendQueryParameter("os", Build.VERSION.RELEASE);
		b.appendQueryParameter("device", Build.MANUFACTURER + " " + Build.MODEL);
		b.appendQueryParameter("network", NetworkStateReceiver.getNetworkType());
	}
}
