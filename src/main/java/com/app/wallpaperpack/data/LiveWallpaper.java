package com.app.wallpaperpack.data;

import com.google.gson.annotations.SerializedName;

/**
 * A live-wallpaper app from the store, with Gson-filled fields. The header flag is not read from
 * JSON: it marks the grid's title row.
 */
public class LiveWallpaper {

    @SerializedName("package_name")
    private String mPackageName;

    @SerializedName("icon")
    private String mIcon;

    @SerializedName("small_icon")
    private String mSmallIcon;

    @SerializedName("theme_name")
    private String mThemeName;

    @SerializedName("preview_image")
    private String mPreviewImage;

    private transient boolean header;

    public String getPackageName() {
        return mPackageName;
    }

    public String getIcon() {
        return mIcon;
    }

    public String getSmallIcon() {
        return mSmallIcon;
    }

    public String getThemeName() {
        return mThemeName;
    }

    public String getPreviewImage() {
        return mPreviewImage;
    }

    public boolean isHeader() {
        return header;
    }

    public void setHeader(boolean header) {
        this.header = header;
    }

}
