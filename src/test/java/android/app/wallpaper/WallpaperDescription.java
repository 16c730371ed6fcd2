package android.app.wallpaper;

/**
 * An Android 16 type that Robolectric's ShadowWallpaperManager names in its method signatures;
 * SDK 35 lacks it, so without this empty class WallpaperManager can't load under the tests.
 */
public final class WallpaperDescription {
}
