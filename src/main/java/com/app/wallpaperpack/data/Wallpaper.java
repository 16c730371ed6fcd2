/*
 * Describes one static wallpaper, either parsed by Gson from JSON with an id and three preview
 * URLs, or built in code from a bundled drawable resource id.
 */
package com.app.wallpaperpack.data;

import com.google.gson.annotations.SerializedName;
import com.squareup.picasso.Transformation;

public class Wallpaper {

    @SerializedName("id")
    private int mId;

    @SerializedName("large_preview")
    private String mLargePreview;

    @SerializedName("medium_quality_preview")
    private String mMediumPreview;

    @SerializedName("low_quality_preview")
    private String mLowPreview;

    private Transformation transformation;

    /**
     * Zero means no bundled drawable; the adapter loads this resource only when the low preview
     * URL is null.
     */
    private int resourceId;

    /**
     * The no-argument constructor leaves every field at its default, for Gson to fill from JSON.
     */
    public Wallpaper() {

    }

    public Wallpaper(int resourceId) {
        this.resourceId = resourceId;
    }

    public Transformation getTransformation() {
        return transformation;
    }

    public void setTransformation(Transformation transformation) {
        this.transformation = transformation;
    }

    public int getId() {
        return mId;
    }

    public String getLargePreview() {
        return mLargePreview;
    }

    public String getMediumPreview() {
        return mMediumPreview;
    }

    public String getLowPreview() {
        return mLowPreview;
    }

    public int getResourceId() {
        return resourceId;
    }

}
