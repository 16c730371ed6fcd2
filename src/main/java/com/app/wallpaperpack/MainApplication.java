/*
 * Initialises TmeLib at process start with fixed identifiers and the CustomSettings class, the
 * type MainActivity casts settings results to, then enables AppCompat vector drawables from
 * resources. The Application instance is kept in a static field so getContext can return it
 * anywhere.
 */
package com.app.wallpaperpack;

import android.annotation.SuppressLint;
import android.app.Application;
import android.content.Context;
import android.support.v7.app.AppCompatDelegate;

import com.app.wallpaperpack.data.CustomSettings;
import com.timmystudios.tmelib.TmeLib;

public class MainApplication extends Application {

    /**
     * Holds the Application itself, which lives as long as the process; null until onCreate runs.
     */
    @SuppressLint("StaticFieldLeak")
    protected static Context sContext;

    @Override
    public void onCreate() {
        super.onCreate();
        sContext = this;
        TmeLib.initialize(this, new TmeLib.ConfigBuilder()
                .setBuildVersion(1)
                .setCustomSettingsClass(CustomSettings.class)
                .setExportId(0)
                .setThemeId(0)
                .setStore("googleplay")
                .setPlatform("timmy")
                .setProjectIdentifier("sampleproject").build());
        //Enable vectorDrawables
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    }

    public static Context getContext() {
        return sContext;
    }
}
