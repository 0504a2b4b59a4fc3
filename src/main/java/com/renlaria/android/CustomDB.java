package com.renlaria.android;

import android.content.SharedPreferences;

public class CustomDB {

	public static int currentUID() {
		SharedPreferences mac = VKApplication.context.getSharedPreferences("MAC", 0);
		int uid = mac.getInt("CurrentUID", Global.uid);
		return uid != -1 ? mac.getInt("ManID_" + uid, 1) : -1;
	}
}
