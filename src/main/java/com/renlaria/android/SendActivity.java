/*
 * Uploads a shared video. onCreate checks the intent, shows a non-cancelable progress dialog and
 * starts a worker thread. The worker asks VideoSave for an upload target, reads the whole stream
 * into memory and posts it as a multipart form. When the reply has video_id, it loads the saved
 * VideoFile with VideoGetById. Back on the UI thread the dialog is closed and the outcome is
 * toasted (and broadcast on success), and the activity finishes either way.
 */
package com.renlaria.android;

import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.Toast;

import com.renlaria.android.api.VideoFile;
import com.renlaria.android.api.video.VideoGetById;
import com.renlaria.android.api.video.VideoSave;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.MultipartBuilder;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

/** Sends a shared file (EXTRA_STREAM): a video is uploaded to the videos of "owner_id" (the user by default). */
public class SendActivity extends VKActivity {

	private ProgressDialog progress;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		final Uri stream = getIntent().getParcelableExtra(Intent.EXTRA_STREAM);
		final String type = getIntent().getType();
		// A missing stream or a non-video MIME type ends the activity at once, before any dialog
		// or thread.
		if (stream == null || type == null || !type.startsWith("video/")) {
			finish();
			return;
		}
		final int owner = getIntent().getIntExtra("owner_id", Global.uid);
		progress = new ProgressDialog(this);
		progress.setMessage(getString(R.string.video_uploading));
		progress.setCancelable(false);
		progress.show();
		new Thread(new Runnable() {
			public void run() {
				VideoFile result = null;
				try {
					String name = stream.getLastPathSegment();
					// The save call supplies the upload URL, plus the id and access key used
					// afterwards to fetch the finished video; the name sent is the last segment of
					// the shared URI.
					VideoSave.Result save = new VideoSave(owner, 0, name, null, false, null).execSyncWithResult();
					InputStream in = getContentResolver().openInputStream(stream);
					ByteArrayOutputStream buf = new ByteArrayOutputStream();
					byte[] b = new byte[8192];
					for (int n; (n = in.read(b)) > 0; )
						buf.write(b, 0, n);
					in.close();
					// The file goes under the form field video_file, with the intent's MIME type
					// as its content type.
					RequestBody body = new MultipartBuilder().type(MultipartBuilder.FORM)
							.addFormDataPart("video_file", name, RequestBody.create(MediaType.parse(type), buf.toByteArray())).build();
					JSONObject reply = new JSONObject(Global.httpclient.newCall(new Request.Builder().url(save.uploadUrl).post(body).build()).execute().body().string());
					// Only a reply with video_id counts as success; any other reply, and any
					// exception along the way, leaves result null.
					if (reply.has("video_id"))
						result = new VideoGetById(owner, save.id, save.accessKey).execSyncWithResult();
				} catch (Exception x) {
					Log.w("vk", x);
				}
				// Copied into a final local so the UI runnable can read it.
				final VideoFile video = result;
				runOnUiThread(new Runnable() {
					public void run() {
						ViewUtils.dismissDialogSafety(progress);
						if (video != null) {
							Intent intent = new Intent("com.renlaria.android.UPLOAD_DONE");
							intent.putExtra("result", video);
							// Only receivers holding this permission get the uploaded VideoFile.
							sendBroadcast(intent, "com.renlaria.android.permission.ACCESS_DATA");
							Toast.makeText(SendActivity.this, R.string.video_upload_done, Toast.LENGTH_SHORT).show();
						} else {
							Toast.makeText(SendActivity.this, R.string.error, Toast.LENGTH_SHORT).show();
						}
						finish();
					}
				});
			}
		}).start();
	}
}
