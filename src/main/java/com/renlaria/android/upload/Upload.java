/*
 * Runs each DocumentUploadTask on its own new thread and reports the outcome as a broadcast that
 * only holders of PERMISSION receive. On success it sends UPLOAD_DONE with the id and the
 * attachment; on failure it logs the exception and sends UPLOAD_FAILED with the id. The same id is
 * used for the done notification when the task has a title.
 */
package com.renlaria.android.upload;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.renlaria.android.DocumentAttachment;
import com.renlaria.android.Log;

public class Upload {

	public static final String PERMISSION = "com.renlaria.android.permission.ACCESS_DATA";
	/**
	 * Incremented before use, so the first upload gets 101.
	 */
	private static int lastId = 100;

	public static void start(Context context, final DocumentUploadTask task) {
		final int id = ++lastId;
		new Thread(new Runnable() {
			public void run() {
				try {
					DocumentAttachment result = task.upload();
					// The DocumentAttachment travels as an extra, so receivers read it back from
					// the intent.
					task.context.sendBroadcast(new Intent("com.renlaria.android.UPLOAD_DONE").putExtra("id", id).putExtra("result", result), PERMISSION);
					if (task.doneTitle != null)
						notifyDone(task, id);
				} catch (Exception x) {
					Log.w("vk", x);
					task.context.sendBroadcast(new Intent("com.renlaria.android.UPLOAD_FAILED").putExtra("id", id), PERMISSION);
				}
			}
		}).start();
	}

	private static void notifyDone(DocumentUploadTask task, int id) {
		NotificationManager nm = (NotificationManager) task.context.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification.Builder b;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			// From Android O a notification needs a channel; this one is named after the done
			// title and has low importance.
			nm.createNotificationChannel(new NotificationChannel("uploads", task.doneTitle, NotificationManager.IMPORTANCE_LOW));
			b = new Notification.Builder(task.context, "uploads");
		} else {
			b = new Notification.Builder(task.context);
		}
		nm.notify(id, b.setSmallIcon(android.R.drawable.stat_sys_upload_done).setContentTitle(task.doneTitle).setContentText(task.doneText)
				.setContentIntent(task.doneIntent).setAutoCancel(true).build());
	}
}
