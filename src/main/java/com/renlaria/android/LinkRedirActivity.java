package com.renlaria.android;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.renlaria.android.api.PhotoAlbum;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Opens a link: an album link of the app in its photo list, any other link in the app the system picks. */
public class LinkRedirActivity extends Activity {

	private static final Pattern ALBUM = Pattern.compile("^vkontakte://vk\\.com/album(-?\\d+)_(-?\\d+)");

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Uri uri = getIntent().getData();
		if (uri != null) {
			Matcher m = ALBUM.matcher(uri.toString());
			if (m.find()) {
				PhotoAlbum album = new PhotoAlbum();
				album.ownerID = Integer.parseInt(m.group(1));
				album.id = Integer.parseInt(m.group(2));
				Bundle args = new Bundle();
				args.putParcelable("album", album);
				args.putInt("uid", album.ownerID);
				Navigate.to("PhotoListFragment", args, this);
			} else {
				try {
					startActivity(Intent.createChooser(new Intent(Intent.ACTION_VIEW, uri), null));
				} catch (Exception x) {
					Log.w("vk", x);
				}
			}
		}
		finish();
	}
}
