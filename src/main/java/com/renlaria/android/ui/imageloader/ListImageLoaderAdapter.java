package com.renlaria.android.ui.imageloader;

import android.graphics.Bitmap;

/**
 * Represents object that can give list image loader object arrays of image urls, and receive result
 */
public interface ListImageLoaderAdapter{
	/** overall number of objects */
	int getCount();
	/** number of images per object */
	int getImageCountForItem(int obj_id);
	/** url for image */
	String getImageURL(int obj_id, int img_num);
	/** image was loaded */
	void imageLoaded(int obj_id, int img_num, Bitmap bm);

}
