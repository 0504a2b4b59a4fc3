/*
 * Shared HTTP and JSON helpers for API requests: reading list-shaped replies, finding the
 * configured server, and sending a form POST that returns the body text.
 */
package com.renlaria.android.api;

import com.renlaria.android.SPGet;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

public class APIUtils {

	public static final String SERVER_PREF = "api_server";

	public static class UnwrappedArray {
		public JSONArray array;
		public int count;
	}

	/**
	 * Accepts both {"count":N,"items":[...]} and a bare array; count falls back to the items
	 * length. An empty array becomes null, so callers only test for null: {"count":5,"items":[]}
	 * gives array null with count 5, and a missing key gives null with 0.
	 */
	public static UnwrappedArray unwrapArray(JSONObject o, String key) {
		UnwrappedArray r = new UnwrappedArray();
		Object v = o.opt(key);
		if (v instanceof JSONObject) {
			r.array = ((JSONObject) v).optJSONArray("items");
			r.count = ((JSONObject) v).optInt("count", r.array == null ? 0 : r.array.length());
		} else if (v instanceof JSONArray) {
			r.array = (JSONArray) v;
			r.count = r.array.length();
		}
		if (r.array != null && r.array.length() == 0)
			r.array = null;
		return r;
	}

	public static String getServer() throws IOException {
		// An unset or empty server preference throws, which APIRequest reports as an error with
		// code -1.
		String server = SPGet.DEF().getString(SERVER_PREF, null);
		if (server == null || server.isEmpty())
			throw new IOException("API server is not set");
		return server;
	}

	public static String post(String url, Map<String, String> params) throws IOException {
		StringBuilder body = new StringBuilder();
		for (Map.Entry<String, String> e : params.entrySet()) {
			if (body.length() > 0)
				body.append('&');
			// Keys and values are form-encoded as UTF-8 and joined with &.
			body.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=').append(URLEncoder.encode(e.getValue(), "UTF-8"));
		}
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		try {
			// Allows 10 s to connect and 20 s to read, after which an IOException is thrown.
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(20000);
			conn.setDoOutput(true);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
			OutputStream out = conn.getOutputStream();
			out.write(body.toString().getBytes("UTF-8"));
			out.close();
			// Status 400 and up reads the error stream, so a JSON error body still comes back as
			// text; with no stream at all, the status is thrown as an IOException.
			InputStream in = conn.getResponseCode() >= 400 ? conn.getErrorStream() : conn.getInputStream();
			if (in == null)
				throw new IOException("HTTP " + conn.getResponseCode());
			ByteArrayOutputStream buf = new ByteArrayOutputStream();
			byte[] b = new byte[8192];
			int n;
			while ((n = in.read(b)) > 0)
				buf.write(b, 0, n);
			in.close();
			return buf.toString("UTF-8");
		} finally {
			// Runs on every path, including exceptions.
			conn.disconnect();
		}
	}
}
