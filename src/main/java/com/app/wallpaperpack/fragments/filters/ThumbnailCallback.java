package com.app.wallpaperpack.fragments.filters;

/**
 * Told which filter's thumbnail was tapped.
 */
public interface ThumbnailCallback {
    void onThumbnailClick(FiltersFragment.FILTERS filter);
}
