/*
 * Test-only stand-in: an Android 16 type that Robolectric's ShadowWallpaperManager names in its
 * method signatures; SDK 35 lacks it, so without this empty class WallpaperManager can't load under
 * the tests.
 */
package android.app.wallpaper;

public final class WallpaperDescription {
}
