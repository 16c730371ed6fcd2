package com.app.wallpaperpack.widgets;

import android.graphics.Bitmap;

import com.squareup.picasso.Transformation;

/**
 * The "Original" filter: hands the bitmap back unchanged.
 */
public class NoTransformation implements Transformation {

    @Override
    public Bitmap transform(Bitmap source) {
        return source;
    }

    @Override
    public String key() {
        return "NoTransformation";
    }
}
