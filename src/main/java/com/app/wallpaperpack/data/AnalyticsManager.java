/*
 * Wraps one lazily built Google Analytics tracker held in a static field, and sends screen views
 * and behaviour-category events through it.
 */
package com.app.wallpaperpack.data;

import com.app.wallpaperpack.MainApplication;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

public class AnalyticsManager {

    private static final String ANALYTICS_ID = "";

    static Tracker mTracker;

    /**
     * Synchronized so that concurrent first calls build only one tracker; the first call needs the
     * application context from MainApplication to be available.
     */
    public synchronized static Tracker getTracker() {
        if (mTracker == null) {
            GoogleAnalytics analytics = GoogleAnalytics.getInstance(MainApplication.getContext());
            mTracker = analytics.newTracker(ANALYTICS_ID);
            mTracker.enableExceptionReporting(true);
            mTracker.enableAdvertisingIdCollection(true);
            mTracker.enableAutoActivityTracking(true);
        }
        return mTracker;
    }

    public static void trackScreen(String screenName) {
        // The screen name is set on the shared tracker before the hit, so later hits also carry it
        // until it is changed.
        getTracker().setScreenName(screenName);
        getTracker().send(new HitBuilders.ScreenViewBuilder().build());
    }

    public static void trackEvent(String eventName) {
        // Every event uses the fixed category behaviour, with the given name as its action.
        getTracker().send(new HitBuilders.EventBuilder()
                .setCategory("behaviour")
                .setAction(eventName)
                .build());
    }

}
