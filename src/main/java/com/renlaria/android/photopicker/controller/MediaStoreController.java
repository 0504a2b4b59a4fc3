/*
 * Holds the album list read from the media store. Both lookups scan it in order, return the first
 * match and return null when none matches.
 */
package com.renlaria.android.photopicker.controller;

import com.renlaria.android.photopicker.model.AlbumEntry;

import java.util.ArrayList;

/**
 * The buckets read from the media store; the one with id -1 holds every image.
 */
public class MediaStoreController {
    private ArrayList<AlbumEntry> albumEntries = new ArrayList<AlbumEntry>();

    public ArrayList<AlbumEntry> getAlbumEntries() {
        return albumEntries;
    }

    /**
     * Replaces the list reference; getAlbumEntries returns the live list, not a copy.
     */
    public void setAlbumEntries(ArrayList<AlbumEntry> albumEntries) {
        this.albumEntries = albumEntries;
    }

    public AlbumEntry getCameraBucket() {
        for (AlbumEntry album : albumEntries) {
            if (album.isCameraBucket()) {
                return album;
            }
        }
        return null;
    }

    public AlbumEntry getBucketById(int id) {
        for (AlbumEntry album : albumEntries) {
            if (album.getId() == id) {
                return album;
            }
        }
        return null;
    }
}
