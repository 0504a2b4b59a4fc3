package com.renlaria.android;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.LruCache;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;

/**
 * Downloads bitmaps and keeps them in memory and in the cache folder, keyed by URL. The blocking get
 * methods are called off the UI thread.
 */
public class ImageCache {

	public interface ProgressCallback {
		void onProgressChanged(int done, int total);
	}

	public static class RequestWrapper {
		private volatile boolean canceled;
		private volatile HttpURLConnection conn;

		public void cancel() {
			canceled = true;
			HttpURLConnection c = conn;
			if (c != null) {
				try {
					c.disconnect();
				} catch (Exception ignore) {
				}
			}
		}
	}

	private static final LruCache<String, Bitmap> memory = new LruCache<String, Bitmap>((int) Math.min(Runtime.getRuntime().maxMemory() / 8, 32 * 1024 * 1024)) {
		@Override
		protected int sizeOf(String key, Bitmap value) {
			return Math.max(1, value.getByteCount());
		}
	};

	public static boolean isInCache(String url) {
		if (url == null)
			return false;
		return memory.get(url) != null || file(url).exists();
	}

	public static Bitmap getFromMemory(String url) {
		return url == null ? null : memory.get(url);
	}

	public static Bitmap get(String url) {
		return get(url, null, null, true);
	}

	public static Bitmap get(String url, RequestWrapper wrapper, ProgressCallback progress, boolean useCache) {
		if (url == null || url.length() == 0)
			return null;
		if (useCache) {
			Bitmap bmp = memory.get(url);
			if (bmp != null)
				return bmp;
			File f = file(url);
			if (f.exists()) {
				bmp = decode(read(f));
				if (bmp != null) {
					memory.put(url, bmp);
					return bmp;
				}
			}
		}
		byte[] data = download(url, wrapper, progress);
		if (data == null)
			return null;
		Bitmap bmp = decode(data);
		if (bmp != null && useCache) {
			memory.put(url, bmp);
			try {
				File f = file(url);
				f.getParentFile().mkdirs();
				FileOutputStream out = new FileOutputStream(f);
				out.write(data);
				out.close();
			} catch (Exception x) {
				Log.w("vk", x);
			}
		}
		return bmp;
	}

	private static Bitmap decode(byte[] data) {
		if (data == null)
			return null;
		try {
			return BitmapFactory.decodeByteArray(data, 0, data.length);
		} catch (OutOfMemoryError x) {
			memory.evictAll();
			return null;
		}
	}

	private static byte[] download(String url, RequestWrapper wrapper, ProgressCallback progress) {
		if (wrapper != null && wrapper.canceled)
			return null;
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(20000);
			if (wrapper != null)
				wrapper.conn = conn;
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK)
				return null;
			int total = conn.getContentLength();
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream buf = new ByteArrayOutputStream(total > 0 ? total : 8192);
			byte[] b = new byte[8192];
			int n;
			while ((n = in.read(b)) > 0) {
				if (wrapper != null && wrapper.canceled) {
					in.close();
					return null;
				}
				buf.write(b, 0, n);
				if (progress != null)
					progress.onProgressChanged(buf.size(), total);
			}
			in.close();
			return buf.toByteArray();
		} catch (Exception x) {
			if (wrapper == null || !wrapper.canceled)
				Log.w("vk", "image " + url + ": " + x);
			return null;
		} finally {
			if (wrapper != null)
				wrapper.conn = null;
			if (conn != null)
				conn.disconnect();
		}
	}

	private static byte[] read(File f) {
		try {
			FileInputStream in = new FileInputStream(f);
			ByteArrayOutputStream buf = new ByteArrayOutputStream((int) f.length());
			byte[] b = new byte[8192];
			int n;
			while ((n = in.read(b)) > 0)
				buf.write(b, 0, n);
			in.close();
			return buf.toByteArray();
		} catch (Exception x) {
			return null;
		}
	}

	private static File file(String url) {
		String name;
		try {
			StringBuilder sb = new StringBuilder();
			for (byte b : MessageDigest.getInstance("MD5").digest(url.getBytes("UTF-8")))
				sb.append(String.format("%02x", b));
			name = sb.toString();
		} catch (Exception x) {
			name = String.valueOf(url.hashCode());
		}
		return new File(new File(VKApplication.context.getCacheDir(), "images"), name);
	}
}
