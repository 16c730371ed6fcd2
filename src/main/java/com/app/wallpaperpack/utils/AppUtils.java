/*
 * Static helpers that answer screen-size, API-level, activity-state and package questions, and
 * build a market URI from a live wallpaper's package.
 */
package com.app.wallpaperpack.utils;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;

import com.app.wallpaperpack.data.LiveWallpaper;

public class AppUtils {

    /**
     * Large or xlarge screens.
     */
    public static boolean isLargeDevice(Context context) {
        // Masking keeps only the size bits of screenLayout. The size constants rise from small to
        // xlarge, so >= LARGE matches large and xlarge.
        int size = context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
        return size >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    public static boolean atLeastLollipop() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }

    public static boolean isActivitySafe(Activity activity) {
        // A null, finishing or destroyed activity gives false.
        return activity != null && !activity.isFinishing() && !activity.isDestroyed();
    }

    public static boolean isPackageInstalledAndEnabled(Context context, String packageName) {
        try {
            // An installed but disabled package also gives false, through the enabled flag.
            return context.getPackageManager().getApplicationInfo(packageName, 0).enabled;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * The package name is appended unescaped to the market details query.
     */
    public static Uri parseMarketUriFromTheme(LiveWallpaper theme) {
        return Uri.parse("market://details?id=" + theme.getPackageName());
    }
}
