/*
 * Shows a preview image in its child R.id.video_preview and, on tap, starts NewVideoPlayerActivity
 * with the file and an optional referer. Both constructors register the view as its own click
 * listener. setImageBitmap and onClick expect the preview child to exist.
 */
package com.renlaria.android;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.renlaria.android.api.VideoFile;

/** The view of a video attachment: its preview, and a tap starts the player. */
public class VideoAttachView extends FrameLayout implements View.OnClickListener {

	public VideoFile file;
	public String referer;

	public VideoAttachView(Context context) {
		super(context);
		setOnClickListener(this);
	}

	public VideoAttachView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOnClickListener(this);
	}

	public void setImageBitmap(Bitmap bmp) {
		((ImageView) findViewById(R.id.video_preview)).setImageBitmap(bmp);
	}

	@Override
	public void onClick(View v) {
		// Taps do nothing until file is set.
		if (file == null)
			return;
		Intent intent = new Intent(getContext(), NewVideoPlayerActivity.class);
		intent.putExtra("file", file);
		if (referer != null)
			intent.putExtra("referer", referer);
		Drawable d = ((ImageView) findViewById(R.id.video_preview)).getDrawable();
		// A loaded preview bitmap is handed over through the static sharedThumb field rather than
		// the intent, with shared_thumb marking that it was set.
		if (d instanceof BitmapDrawable && ((BitmapDrawable) d).getBitmap() != null) {
			NewVideoPlayerActivity.sharedThumb = ((BitmapDrawable) d).getBitmap();
			intent.putExtra("shared_thumb", true);
		}
		getContext().startActivity(intent);
	}
}
