/*
 * Shows the title and icon of the app passed in the "app" argument, starting with a placeholder
 * icon. The icon URL comes from app.icons at index 4 when displayDensity is above 1, and index 2
 * otherwise. The image is fetched from ImageCache on a new thread and set on the main thread
 * through a Handler, because views may only be changed there. A null bitmap leaves the
 * placeholder.
 */
package com.renlaria.android.fragments;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.renlaria.android.Global;
import com.renlaria.android.ImageCache;
import com.renlaria.android.R;
import com.renlaria.android.data.ApiApplication;

/** An installed app (argument "app"): its icon and title. */
public class InstalledGameSettingsFragment extends VKFragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		ApiApplication app = getArguments().getParcelable("app");
		View view = inflater.inflate(R.layout.profile_plain, container, false);
		setTitle(app.title);
		((TextView) view.findViewById(R.id.profile_name)).setText(app.title);
		final ImageView icon = (ImageView) view.findViewById(R.id.profile_photo);
		icon.setImageResource(R.drawable.group_placeholder);
		final String url = app.icons[Global.displayDensity > 1f ? 4 : 2];
		// With no URL at that index, no thread is started and the placeholder stays.
		if (url != null) {
			new Thread(new Runnable() {
				public void run() {
					final Bitmap bmp = ImageCache.get(url);
					new Handler(Looper.getMainLooper()).post(new Runnable() {
						public void run() {
							if (bmp != null)
								icon.setImageBitmap(bmp);
						}
					});
				}
			}).start();
		}
		return view;
	}
}
