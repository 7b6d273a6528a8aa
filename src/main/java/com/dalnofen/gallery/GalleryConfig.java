/*
 * Holds the settings for one gallery session and passes them between components as a Parcelable.
 * Each field is set once, by the constructor or by the Parcel constructor, and the getters only
 * read them. writeToParcel and the Parcel constructor must keep the same field order, because a
 * Parcel carries no field names. CREATOR is what Android uses to rebuild the object from an Intent
 * extra.
 */
package com.dalnofen.gallery;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * What GalleryActivity is opened for; it travels in the extra GalleryActivity.EXTRA_GALLERY_CONFIG.
 * mediaType 0 and 3 open the picker, 1, 2 and 4 the camera page.
 */
public class GalleryConfig implements Parcelable {

    private final int mediaType;
    /** MediaStore columns the picker queries; null for its own. */
    private final String[] projection;
    private final int maxCount;
    private final boolean singleSelect;
    /** Only pictures of this folder (MediaStore bucket name); null for all. */
    private final String folder;
    /** When set, a single picked or taken photo goes through the crop page first. */
    private final boolean showCamera;
    /** The file the cropped picture is written to. */
    private final String cameraDir;

    public GalleryConfig(int mediaType, String[] projection, int maxCount, boolean singleSelect,
                         String folder, boolean showCamera, String cameraDir) {
        this.mediaType = mediaType;
        this.projection = projection;
        this.maxCount = maxCount;
        this.singleSelect = singleSelect;
        this.folder = folder;
        this.showCamera = showCamera;
        this.cameraDir = cameraDir;
    }

    protected GalleryConfig(Parcel in) {
        mediaType = in.readInt();
        // createStringArray gives null when a null array was written, so a null projection stays
        // null after the trip.
        projection = in.createStringArray();
        maxCount = in.readInt();
        // Booleans travel as one byte, 1 for true and 0 for false, matching writeToParcel.
        singleSelect = in.readByte() != 0;
        folder = in.readString();
        showCamera = in.readByte() != 0;
        cameraDir = in.readString();
    }

    public int getMediaType() {
        return mediaType;
    }

    /**
     * Returns the array itself, so a caller that changes its items changes this config too.
     */
    public String[] getProjection() {
        return projection;
    }

    public int getMaxCount() {
        return maxCount;
    }

    public boolean isSingleSelect() {
        return singleSelect;
    }

    public String getFolder() {
        return folder;
    }

    public boolean isShowCamera() {
        return showCamera;
    }

    public String getCameraDir() {
        return cameraDir;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(mediaType);
        dest.writeStringArray(projection);
        dest.writeInt(maxCount);
        dest.writeByte((byte) (singleSelect ? 1 : 0));
        dest.writeString(folder);
        dest.writeByte((byte) (showCamera ? 1 : 0));
        dest.writeString(cameraDir);
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so there are no special contents to flag.
        return 0;
    }

    public static final Creator<GalleryConfig> CREATOR = new Creator<GalleryConfig>() {
        @Override
        public GalleryConfig createFromParcel(Parcel in) {
            return new GalleryConfig(in);
        }

        @Override
        public GalleryConfig[] newArray(int size) {
            return new GalleryConfig[size];
        }
    };
}
