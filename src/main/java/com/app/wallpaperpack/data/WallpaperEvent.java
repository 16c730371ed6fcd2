package com.app.wallpaperpack.data;

/**
 * EventBus events between the pages.
 */
public class WallpaperEvent {

    /** Finish on the last page: apply the cropped wallpaper. */
    public static class Apply {
    }

    /** Another wallpaper became current. */
    public static class Select {
    }

    /** The current wallpaper got another filter. */
    public static class Change {
    }
}
