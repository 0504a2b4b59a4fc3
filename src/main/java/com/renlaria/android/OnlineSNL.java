/*
 * A service that keeps the account marked online by calling account.setOnline every five minutes
 * on a background thread, for as long as the stayOnlinePref or online preference is true. The
 * static volatile onlineThread holds the one live loop. A thread keeps looping only while it is
 * still the value in that field, so clearing or replacing the field ends the old loop.
 */
package com.renlaria.android;

import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.IBinder;
import android.preference.PreferenceManager;

import com.renlaria.android.api.ResultlessAPIRequest;

public class OnlineSNL extends Service {

	public static volatile Thread onlineThread;
	/**
	 * 5 * 60 * 1000 = 300000 ms between setOnline calls.
	 */
	static final long INTERVAL = 5 * 60 * 1000;

	public static boolean setOnline() {
		return new ResultlessAPIRequest("account.setOnline").execSync();
	}

	public static boolean setOffline() {
		return new ResultlessAPIRequest("account.setOffline").execSync();
	}

	private static boolean stayOnline() {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(VKApplication.context);
		return prefs.getBoolean("stayOnlinePref", false) || prefs.getBoolean("online", false);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// A null intent counts as offline and stops the service; otherwise a missing "online"
		// extra falls back to the saved "online" preference.
		boolean online = intent != null && intent.getBooleanExtra("online", PreferenceManager.getDefaultSharedPreferences(VKApplication.context).getBoolean("online", false));
		if (!online) {
			stopSelf();
			return START_NOT_STICKY;
		}
		// A further start while a loop is running does not create a second thread.
		if (onlineThread == null) {
			onlineThread = new Thread(new Runnable() {
				public void run() {
					// The loop checks its own identity on every pass, so a thread whose field was
					// cleared stops after its current sleep or interrupt.
					while (onlineThread == Thread.currentThread() && stayOnline()) {
						setOnline();
						try {
							Thread.sleep(INTERVAL);
						} catch (InterruptedException x) {
							break;
						}
					}
					// Only the thread that still owns the field clears it and stops the service,
					// so a replaced thread cannot stop a service that a newer loop is using.
					if (onlineThread == Thread.currentThread()) {
						onlineThread = null;
						stopSelf();
					}
				}
			});
			onlineThread.start();
		}
		return START_STICKY;
	}

	@Override
	public void onDestroy() {
		// The field is cleared before the interrupt, so an interrupted thread finds it no longer
		// owns the loop and skips the cleanup in its run method.
		Thread t = onlineThread;
		onlineThread = null;
		if (t != null)
			t.interrupt();
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
