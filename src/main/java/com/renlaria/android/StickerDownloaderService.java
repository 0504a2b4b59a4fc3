/*
 * Downloads a sticker pack on a worker thread for each start request. Each sticker URL is saved in
 * order as 0.png, 1.png and so on in the pack's directory, with a progress broadcast after each
 * file. When all succeed, the pack is marked downloaded both in Stickers and on the item, and the
 * item is then broadcast.
 */
package com.renlaria.android;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.renlaria.android.data.orm.StickerStockItem;
import com.renlaria.android.stickers.Stickers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;

/** Downloads a pack's sticker images into the app's files, broadcasting the progress and the updated pack. */
public class StickerDownloaderService extends Service {

	private static final String PERMISSION = "com.renlaria.android.permission.ACCESS_DATA";

	/**
	 * The item travels as a Parcelable extra and is read back in onStartCommand.
	 */
	public static void download(Context context, StickerStockItem item) {
		context.startService(new Intent(context, StickerDownloaderService.class).putExtra("item", item));
	}

	@Override
	public int onStartCommand(Intent intent, int flags, final int startId) {
		final StickerStockItem item = intent.getParcelableExtra("item");
		new Thread(new Runnable() {
			public void run() {
				try {
					File dir = Stickers.packDir(StickerDownloaderService.this, item.id);
					dir.mkdirs();
					// An empty stickers array skips the loop and still marks the pack downloaded.
					for (int i = 0; i < item.stickers.length; i++) {
						InputStream in = new URL(item.stickers[i]).openStream();
						FileOutputStream out = new FileOutputStream(new File(dir, i + ".png"));
						byte[] b = new byte[8192];
						int n;
						while ((n = in.read(b)) > 0)
							out.write(b, 0, n);
						out.close();
						in.close();
						// Progress is the fraction done: finishing the 3rd of 12 stickers sends
						// 0.25.
						sendBroadcast(new Intent("com.renlaria.android.STICKERS_DOWNLOAD_PROGRESS").putExtra("id", item.id).putExtra("progress", (i + 1f) / item.stickers.length), PERMISSION);
					}
					Stickers.get(StickerDownloaderService.this).setDownloaded(item.id);
					item.downloaded = true;
					sendBroadcast(new Intent("com.renlaria.android.STICKERS_UPDATED").putExtra("item", item), PERMISSION);
				} catch (Exception x) {
					// Any failure stops the remaining files and skips the updated broadcast; files
					// already written stay on disk.
					Log.w("vk", x);
				}
				// Runs on both paths; stopSelf(startId) stops the service only if no later start
				// request has arrived.
				stopSelf(startId);
			}
		}).start();
		// Not sticky, so a killed service is not restarted to redo the download.
		return START_NOT_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
