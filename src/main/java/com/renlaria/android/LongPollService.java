package com.renlaria.android;

import android.app.Service;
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

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
