package com.renlaria.android;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

public class LongPollService extends Service {

	public static int numNotifications, numNewMessages, numFriendRequests, numGroupInvitations, numPhotosMarks, numVideosMarks, numAppRequests;

	public static int getNumNotifications() {
		return numNotifications;
	}

	public static int getNumNewMessages() {
		return numNewMessages;
	}

	public static int getNumFriendRequests() {
		return numFriendRequests;
	}

	public static int getNumGroupInvitations() {
		return numGroupInvitations;
	}

	public static int getNumPhotosMarks() {
		return numPhotosMarks;
	}

	public static int getNumVideosMarks() {
		return numVideosMarks;
	}

	public static int getNumAppRequests() {
		return numAppRequests;
	}

	public static void logOut(boolean openLogin, boolean keepTrustedDevice) {
		Auth.setData(null, null, 0, true);
		Global.prefs().edit().remove("username").remove("userphoto").commit();
		if (!keepTrustedDevice)
			VKApplication.context.getSharedPreferences("2fa", Context.MODE_PRIVATE).edit().clear().commit();
		numNotifications = numNewMessages = numFriendRequests = numGroupInvitations = numPhotosMarks = numVideosMarks = numAppRequests = 0;
		if (openLogin) {
			ActUt.finishAll();
			VKApplication.context.startActivity(new Intent(VKApplication.context, AuthActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
