/*
 * One eagerly created instance per process holds the wallpaper the pages share as current; it
 * stays null until a page sets it, and readers get the last value set.
 */
package com.app.wallpaperpack.data;

/**
 * Holds the current wallpaper, shared by the pages.
 */
public class WlpManager {

    private static final WlpManager INSTANCE = new WlpManager();

    private Wallpaper currentWallpaper;

    public static WlpManager getInstance() {
        return INSTANCE;
    }

    public Wallpaper getCurrentWallpaper() {
        return currentWallpaper;
    }

    public void setCurrentWallpaper(Wallpaper currentWallpaper) {
        this.currentWallpaper = currentWallpaper;
    }
}
