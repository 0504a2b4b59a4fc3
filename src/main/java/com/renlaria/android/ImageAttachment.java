package com.renlaria.android;

import android.graphics.Bitmap;
import android.view.View;

public interface ImageAttachment {
	String getImageURL();

	void clearImage(View view);

	void setImage(View view, Bitmap img, boolean fromCache);
}
