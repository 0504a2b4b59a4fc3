/*
 * Once the system picker returns, it gathers the chosen URIs, keeps the first "limit" of them, and
 * builds each one's name and byte size from the content resolver or the file system. The result
 * holds an ArrayList extra named "documents"; a cancel or empty reply gives RESULT_CANCELED.
 */
package com.renlaria.android;

import android.app.Activity;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.provider.OpenableColumns;

import java.util.ArrayList;

/** Picks files with the system's chooser and returns them as "documents" (PendingDocumentAttachment), at most "limit". */
public class DocumentChooserActivity extends Activity {

	private static final int PICK = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Launches the picker only on first creation, so a recreated activity does not open a
		// second one.
		if (savedInstanceState == null) {
			Intent pick = new Intent(Intent.ACTION_GET_CONTENT).setType("*/*").addCategory(Intent.CATEGORY_OPENABLE);
			// Multiple selection is allowed only when the limit is above 1.
			pick.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, getIntent().getIntExtra("limit", 1) > 1);
			startActivityForResult(pick, PICK);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode != RESULT_OK || data == null) {
			setResult(RESULT_CANCELED);
			finish();
			return;
		}
		ArrayList<Uri> uris = new ArrayList<>();
		ClipData clip = data.getClipData();
		// Several picks arrive as ClipData and a single pick as getData(); ClipData is checked
		// first.
		if (clip != null) {
			for (int i = 0; i < clip.getItemCount(); i++)
				uris.add(clip.getItemAt(i).getUri());
		} else if (data.getData() != null) {
			uris.add(data.getData());
		}
		int limit = getIntent().getIntExtra("limit", 1);
		ArrayList<Parcelable> docs = new ArrayList<>();
		// URIs beyond the limit are dropped. The fourth argument counts down -1, -2, ... per
		// document.
		for (int i = 0; i < uris.size() && i < limit; i++)
			docs.add(new PendingDocumentAttachment(displayName(this, uris.get(i)), uris.get(i).toString(), size(uris.get(i)), -(i + 1)));
		setResult(RESULT_OK, new Intent().putParcelableArrayListExtra("documents", docs));
		finish();
	}

	public static String displayName(Context context, Uri uri) {
		// Falls back to the last path segment; content URIs query the display name instead.
		String name = uri.getLastPathSegment();
		if ("content".equals(uri.getScheme())) {
			Cursor c = context.getContentResolver().query(uri, new String[]{OpenableColumns.DISPLAY_NAME}, null, null, null);
			if (c != null) {
				if (c.moveToFirst() && c.getString(0) != null)
					name = c.getString(0);
				c.close();
			}
		}
		return name;
	}

	private int size(Uri uri) {
		// file: URIs use the file length cast to int. Other URIs query the size column and give 0
		// when no row comes back.
		if ("file".equals(uri.getScheme()))
			return (int) new java.io.File(uri.getPath()).length();
		Cursor c = getContentResolver().query(uri, new String[]{OpenableColumns.SIZE}, null, null, null);
		int size = 0;
		if (c != null) {
			if (c.moveToFirst())
				size = c.getInt(0);
			c.close();
		}
		return size;
	}
}
