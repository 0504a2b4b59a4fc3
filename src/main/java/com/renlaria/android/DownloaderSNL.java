/*
 * Downloads a url to a named file, either into the public audio folder or the app's audio cache,
 * on a worker thread. It shows toasts before and after and stops itself for that start id. It also
 * names the cache file per track that AudioPlayerService plays from.
 */
package com.renlaria.android;

import android.app.Service;
import android.content.Intent;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class DownloaderSNL extends Service {

	private final Handler handler = new Handler(Looper.getMainLooper());

	public static File getDownloadDir() {
		// The public folder is external storage / cacheDirCoffee preference (default "RenlaRia") /
		// Audio.
		return new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + PreferenceManager.getDefaultSharedPreferences(VKApplication.context).getString("cacheDirCoffee", "RenlaRia") + "/" + "Audio");
	}

	public static File getCacheFile(int oid, int aid) {
		// The cache file is named owner_id, for example "5_12", inside cacheDir/audio.
		return new File(new File(VKApplication.context.getCacheDir(), "audio"), oid + "_" + aid);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, final int startId) {
		// Without a url or file name there is nothing to fetch, so this start is stopped at once.
		if (intent == null || intent.getStringExtra("url") == null || intent.getStringExtra("fileName") == null) {
			stopSelf(startId);
			return START_NOT_STICKY;
		}
		final String url = intent.getStringExtra("url");
		// Replaces each character that file systems forbid with "_"; for example, "a/b:c" becomes
		// "a_b_c". The "exten" extra is appended.
		final String name = intent.getStringExtra("fileName").replaceAll("[/\\\\:*?\"<>|]", "_") + intent.getStringExtra("exten");
		// The "cache" flag picks the app's audio cache folder instead of the public one.
		final File dir = intent.getBooleanExtra("cache", false) ? new File(getCacheDir(), "audio") : getDownloadDir();
		Toast.makeText(this, "Загрузка: " + name, Toast.LENGTH_SHORT).show();
		new Thread(new Runnable() {
			@Override
			public void run() {
				// The network work runs off the main thread; the result toast and stopSelf are
				// posted back to it.
				final boolean ok = download(url, dir, name);
				handler.post(new Runnable() {
					@Override
					public void run() {
						Toast.makeText(DownloaderSNL.this, (ok ? "Сохранено: " : "Не удалось загрузить: ") + name, Toast.LENGTH_SHORT).show();
						stopSelf(startId);
					}
				});
			}
		}).start();
		return START_NOT_STICKY;
	}

	static boolean download(String url, File dir, String name) {
		// Writes to a ".part" file and renames it only after a full read, so a failed download
		// never sits under the final name.
		File part = new File(dir, name + ".part");
		HttpURLConnection conn = null;
		try {
			dir.mkdirs();
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(20000);
			// Any status other than 200 fails without creating a file.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK)
				return false;
			InputStream in = conn.getInputStream();
			OutputStream out = new FileOutputStream(part);
			byte[] buf = new byte[8192];
			int n;
			while ((n = in.read(buf)) > 0)
				out.write(buf, 0, n);
			out.close();
			in.close();
			File file = new File(dir, name);
			// Deletes an existing target first, since renameTo can fail when it exists.
			file.delete();
			return part.renameTo(file);
		} catch (Exception x) {
			Log.w("vk", x);
			// On any failure the partial file is removed.
			part.delete();
			return false;
		} finally {
			// Disconnects on every path, including the early non-200 return.
			if (conn != null)
				conn.disconnect();
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
