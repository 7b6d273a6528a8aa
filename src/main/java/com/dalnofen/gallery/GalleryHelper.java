/*
 * A fluent builder that gathers mediaType, requestCode, single select and maxCount. In launch it
 * packs them into a GalleryConfig for GalleryActivity. The remaining config fields are fixed
 * inside launch.
 */
package com.dalnofen.gallery;

import android.app.Activity;

import com.dalnofen.gallery.ui.GalleryActivity;

import java.io.File;

/**
 * Opens GalleryActivity from an activity, e.g.
 * {@code GalleryHelper.with(activity).mediaType(0).requestCode(12).singleSelect().maxCount(1).launch()}.
 * The picked paths come back to onActivityResult under GalleryActivity.EXTRA_PHOTOS.
 */
public class GalleryHelper {

    private final Activity activity;
    private int mediaType;
    private int requestCode;
    private boolean singleSelect;
    /**
     * Stays 9 unless maxCount is called; mediaType and requestCode both default to 0.
     */
    private int maxCount = 9;

    private GalleryHelper(Activity activity) {
        this.activity = activity;
    }

    public static GalleryHelper with(Activity activity) {
        return new GalleryHelper(activity);
    }

    /** 0 picks pictures, 1 takes one with the camera. */
    public GalleryHelper mediaType(int mediaType) {
        this.mediaType = mediaType;
        return this;
    }

    public GalleryHelper requestCode(int requestCode) {
        this.requestCode = requestCode;
        return this;
    }

    /** A tap picks one picture at once. */
    public GalleryHelper singleSelect() {
        this.singleSelect = true;
        return this;
    }

    public GalleryHelper maxCount(int maxCount) {
        this.maxCount = maxCount;
        return this;
    }

    public void launch() {
        // getExternalCacheDir returns null when shared storage is unavailable, and the internal
        // cache is used instead. The crop file has one fixed name, so every launch points at the
        // same file.
        File dir = activity.getExternalCacheDir() != null ? activity.getExternalCacheDir() : activity.getCacheDir();
        GalleryConfig config = new GalleryConfig(mediaType, null, maxCount, singleSelect, null, false,
                new File(dir, "gallery_crop.jpg").getAbsolutePath());
        GalleryActivity.launchFromActivity(activity, requestCode, config);
    }
}
