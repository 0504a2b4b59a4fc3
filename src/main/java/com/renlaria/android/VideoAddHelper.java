/*
 * Fetches the owner's video albums behind a progress dialog and shows their titles in a list
 * dialog. Picking one adds the video to that album with a second progress-wrapped request,
 * toasting the album title on success. Failures of either request go to SimpleCallback, which
 * toasts the error.
 */
package com.renlaria.android;

import android.app.Activity;
import android.content.DialogInterface;
import android.widget.Toast;

import com.renlaria.android.api.ResultlessCallback;
import com.renlaria.android.api.SimpleCallback;
import com.renlaria.android.api.VideoFile;
import com.renlaria.android.api.video.VideoAddToAlbum;
import com.renlaria.android.api.video.VideoGetAlbums;
import com.renlaria.android.data.VKList;

/** Adds a video to one of an owner's video albums, chosen in a dialog. */
public class VideoAddHelper {

	private final Activity activity;

	public VideoAddHelper(Activity activity) {
		this.activity = activity;
	}

	public void showAlbumsDialog(final int owner, final VideoFile file) {
		new VideoGetAlbums(owner, 0, 100).setCallback(new SimpleCallback<VKList<VideoGetAlbums.Album>>(activity) {
			@Override
			public void success(final VKList<VideoGetAlbums.Album> albums) {
				// With no albums, a toast is shown and no dialog opens.
				if (albums.isEmpty()) {
					Toast.makeText(activity, R.string.video_no_albums, Toast.LENGTH_SHORT).show();
					return;
				}
				// Titles keep the albums' order, so the tapped index maps straight back through
				// albums.get(which).
				String[] titles = new String[albums.size()];
				for (int i = 0; i < titles.length; i++)
					titles[i] = albums.get(i).title;
				new VKAlertDialog.Builder(activity).setTitle(R.string.video_add_to_album).setItems(titles, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						final VideoGetAlbums.Album album = albums.get(which);
						// The album belongs to owner, while the video is named by the owner and id
						// taken from the file.
						new VideoAddToAlbum(owner, album.id, file.oid, file.vid).setCallback(new ResultlessCallback(activity) {
							@Override
							public void success() {
								Toast.makeText(activity, activity.getString(R.string.video_added_to_album, album.title), Toast.LENGTH_SHORT).show();
							}
						}).wrapProgress(activity).exec(activity);
					}
				}).setNegativeButton(R.string.cancel, null).show();
			}
		}).wrapProgress(activity).exec(activity);
	}
}
