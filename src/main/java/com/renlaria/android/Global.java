package com.renlaria.android;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;

import java.io.IOException;

import java.util.Locale;

public class Global {

	public static int uid;
	public static String accessToken;
	public static String secret;
	public static boolean isTablet;
	public static float displayDensity = 1f;
	public static OkHttpClient httpclient = new OkHttpClient();

	public static SharedPreferences prefs() {
		return VKApplication.context.getSharedPreferences((String) null, Context.MODE_PRIVATE);
	}

	public static void load() {
		SharedPreferences prefs = prefs();
		uid = prefs.getInt("uid", 0);
		accessToken = prefs.getString("sid", null);
		secret = prefs.getString("secret", null);
		displayDensity = VKApplication.context.getResources().getDisplayMetrics().density;
		isTablet = VKApplication.context.getResources().getConfiguration().smallestScreenWidthDp >= 600;
	}

	public static int scale(float dp) {
		return Math.round(dp * displayDensity);
	}

	public static String langFileSize(long size, Resources res) {
		if (size < 1024)
			return size + " Б";
		if (size < 1024 * 1024)
			return String.format(Locale.getDefault(), "%.1f КБ", size / 1024f);
		return String.format(Locale.getDefault(), "%.1f МБ", size / 1024f / 1024f);
	}

	public static CharSequence replaceEmoji(CharSequence text) {
		return text;
	}

	public static String unwrapMentions(String text) {
		return text == null ? null : text.replaceAll("\\[((?:id|club)\\d+)\\|([^\\]]+)\\]", "$2");
	}

	public static String getDeviceLang() {
		return Locale.getDefault().getLanguage();
	}

	public static Bitmap getResBitmap(Resources res, int id) {
		return BitmapFactory.decodeResource(res, id);
	}

	public static byte[] getURL(String url) throws IOException {
		return httpclient.newCall(new Request.Builder().url(url).build()).execute().body().bytes();
	}
}
