package com.app.wallpaperpack.fragments.filters;

/**
 * One thumbnail of the strip: its label and its filter.
 */
public class ThumbnailItem {

    final String name;
    final FiltersFragment.FILTERS filter;

    public ThumbnailItem(String name, FiltersFragment.FILTERS filter) {
        this.name = name;
        this.filter = filter;
    }
}
