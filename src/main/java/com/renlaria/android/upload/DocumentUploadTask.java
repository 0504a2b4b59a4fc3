/*
 * Uploads the file in three blocking steps on the caller's thread. An API call fetches an upload
 * URL, using the wall method when wall is set and adding group_id for a negative owner. A
 * multipart POST sends the file's bytes to that URL, and docs.save turns the returned file token
 * into the DocumentAttachment built from its first result. A missing upload URL or an empty save
 * result is thrown as IOException. Upload reads the done fields after upload returns to decide on
 * a notification.
 */
package com.renlaria.android.upload;

import android.app.PendingIntent;
import android.content.Context;
import android.net.Uri;

import com.renlaria.android.DocumentAttachment;
import com.renlaria.android.DocumentChooserActivity;
import com.renlaria.android.api.VKAPIRequest;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/** Uploads one local file as a document of owner oid: upload server, POST of the file, docs.save. */
public class DocumentUploadTask {

	/**
	 * Application context, so no activity is held for the length of the upload; Upload also
	 * broadcasts through it.
	 */
	final Context context;
	private final String fileUrl;
	/**
	 * Negative for a group: -5 is sent as group_id 5.
	 */
	private final int oid;
	private final boolean wall;
	String doneTitle, doneText;
	PendingIntent doneIntent;

	public DocumentUploadTask(Context context, String fileUrl, int oid, boolean wall) {
		this.context = context.getApplicationContext();
		this.fileUrl = fileUrl;
		this.oid = oid;
		this.wall = wall;
	}

	/**
	 * Optional; with no title, Upload shows no notification.
	 */
	public void setDoneNotification(String title, String text, PendingIntent intent) {
		doneTitle = title;
		doneText = text;
		doneIntent = intent;
	}

	DocumentAttachment upload() throws Exception {
		VKAPIRequest<String> server = new VKAPIRequest<String>(wall ? "docs.getWallUploadServer" : "docs.getUploadServer") {
			@Override
			public String parse(JSONObject o) {
				return o.optJSONObject("response").optString("upload_url");
			}
		};
		if (oid < 0)
			server.param("group_id", -oid);
		String uploadUrl = server.execSyncWithResult();
		if (uploadUrl == null)
			throw new IOException("no upload server");
		Uri uri = Uri.parse(fileUrl);
		String name = DocumentChooserActivity.displayName(context, uri);
		// A fileUrl with no scheme is a plain path and is opened as a file Uri; other Uris are
		// opened as given. The server's JSON reply must hold a file field, or getString throws.
		final JSONObject uploaded = new JSONObject(post(uploadUrl, name, context.getContentResolver().openInputStream(uri.getScheme() == null ? Uri.fromFile(new java.io.File(fileUrl)) : uri)));
		JSONArray saved = new VKAPIRequest<JSONArray>("docs.save") {
			@Override
			public JSONArray parse(JSONObject o) {
				return o.optJSONArray("response");
			}
		}.param("file", uploaded.getString("file")).param("title", name).execSyncWithResult();
		// A reply without a response array gives null here.
		if (saved == null || saved.length() == 0)
			throw new IOException("docs.save failed");
		JSONObject d = saved.getJSONObject(0);
		// photo_130 stays null when the saved document has no preview.
		return new DocumentAttachment(d.optString("title"), d.optString("url"), d.optInt("size"), d.optString("photo_130", null), d.optInt("owner_id"), d.optInt("id"));
	}

	private static String post(String url, String name, InputStream file) throws IOException {
		// The same boundary frames the part in the header and in the body.
		String boundary = "----" + System.currentTimeMillis();
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		try {
			conn.setDoOutput(true);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
			OutputStream out = conn.getOutputStream();
			out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"file\"; filename=\"" + name + "\"\r\nContent-Type: application/octet-stream\r\n\r\n").getBytes("UTF-8"));
			byte[] b = new byte[8192];
			int n;
			// Copies the file in 8 KB chunks until read reports end of stream.
			while ((n = file.read(b)) > 0)
				out.write(b, 0, n);
			file.close();
			// The boundary followed by two dashes closes the multipart body.
			out.write(("\r\n--" + boundary + "--\r\n").getBytes("UTF-8"));
			out.close();
			// Reading the reply completes the request; HttpURLConnection throws IOException here
			// for an error status.
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream buf = new ByteArrayOutputStream();
			while ((n = in.read(b)) > 0)
				buf.write(b, 0, n);
			in.close();
			return buf.toString("UTF-8");
		} finally {
			// Runs on success and on any exception.
			conn.disconnect();
		}
	}
}
