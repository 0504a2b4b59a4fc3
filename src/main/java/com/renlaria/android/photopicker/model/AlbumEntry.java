/*
 * A named album of images with an id, a preview image and a camera-folder flag. getBucketImages
 * returns the live list, so callers change the album directly, and the count is that list's size.
 * The preview is held separately and counts only if it is also added.
 */
package com.renlaria.android.photopicker.model;

import java.util.ArrayList;

public class AlbumEntry {
    private final int id;
    private final String name;
    private ImageEntry preview;
    private final ArrayList<ImageEntry> bucketImages = new ArrayList<ImageEntry>();
    private boolean cameraBucket;

    public AlbumEntry(int id, String name, ImageEntry preview) {
        this.id = id;
        this.name = name;
        this.preview = preview;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public int getImagesCount() {
        return bucketImages.size();
    }

    public ImageEntry getPreview() {
        return preview;
    }

    public void setBucketPreview(ImageEntry preview) {
        this.preview = preview;
    }

    public ArrayList<ImageEntry> getBucketImages() {
        return bucketImages;
    }

    public void addImage(ImageEntry image) {
        bucketImages.add(image);
    }

    /**
     * Inserts at index 0 so the image comes first, shifting every other image up by one.
     */
    public void addImageToBeginning(ImageEntry image) {
        bucketImages.add(0, image);
    }

    public boolean isCameraBucket() {
        return cameraBucket;
    }

    public void setCameraBucket(boolean cameraBucket) {
        this.cameraBucket = cameraBucket;
    }
}
