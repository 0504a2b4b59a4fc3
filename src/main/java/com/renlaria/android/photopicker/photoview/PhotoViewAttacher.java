/*
 * Subclass of the PhotoView library's attacher that only passes the ImageView on to it.
 */
package com.renlaria.android.photopicker.photoview;

import android.widget.ImageView;

public class PhotoViewAttacher extends uk.co.senab.photoview.PhotoViewAttacher {

    public PhotoViewAttacher(ImageView imageView) {
        super(imageView);
    }
}
