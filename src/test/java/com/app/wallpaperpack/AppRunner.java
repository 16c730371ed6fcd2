/*
 * Base for the Robolectric tests. Each test writes its custom settings JSON to a temporary file
 * and points the settings library at it through a system property, then MainActivity is built
 * through its lifecycle. The helpers step the main looper and real time together in 10 ms slices,
 * so Picasso's background loads can finish and post back, and they poll conditions with a timeout.
 * After each test the property, the activity and Picasso's singleton are torn down.
 */
package com.app.wallpaperpack;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.squareup.picasso.Picasso;
import com.timmystudios.tmelib.TmeLib;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.time.Duration;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts MainActivity as the app starts, with custom settings the test writes, and lets the main
 * looper and Picasso's threads run.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public abstract class AppRunner {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    protected ActivityController<MainActivity> controller;
    protected MainActivity activity;

    /** Starts the app with these custom settings (none: an empty store) and waits for its pages. */
    protected void start(String settingsJson) throws Exception {
        // Done before setup, so the property is already set when the activity is created.
        useSettings(settingsJson);
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        // The pages are ready once the pager has an adapter; otherwise this asserts after about
        // five seconds.
        waitUntil(() -> pager().getAdapter() != null);
    }

    /** Points the settings library at these custom settings. */
    protected void useSettings(String settingsJson) throws Exception {
        // Null writes nothing and leaves the property unset.
        if (settingsJson != null) {
            File settings = folder.newFile();
            Files.write(settings.toPath(), settingsJson.getBytes("UTF-8"));
            System.setProperty(TmeLib.SETTINGS_URL_PROPERTY, settings.toURI().toString());
        }
    }

    protected ViewPager pager() {
        return (ViewPager) activity.findViewById(R.id.slides_view_pager);
    }

    protected RecyclerView strip() {
        return (RecyclerView) activity.findViewById(R.id.thumbnails_recycler);
    }

    /** Taps the filter thumbnail at this position of the strip on the filters page. */
    protected void tapFilter(int position) throws Exception {
        strip().scrollToPosition(position);
        run(100);
        // findViewHolderForAdapterPosition returns null for positions not laid out, hence the
        // scroll and the 100 ms run first.
        click(strip().findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.iv_thumbnail));
    }

    /** A file: URL of a small image in one colour. */
    protected String image(int color) throws Exception {
        File file = folder.newFile();
        // A 90x160 bitmap filled with one colour, so the centre pixel that pixel() reads, at (45,
        // 80), is that colour.
        Bitmap bitmap = Bitmap.createBitmap(90, 160, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file.toURI().toString();
    }

    /**
     * The same URL serves as all three preview qualities.
     */
    protected static String wallpaper(String url) {
        return "{\"low_quality_preview\":\"" + url + "\",\"medium_quality_preview\":\"" + url
                + "\",\"large_preview\":\"" + url + "\"}";
    }

    /**
     * The theme name repeats the package name and the preview image repeats the icon, so a promo
     * for com.example.live reads "Try com.example.live".
     */
    protected static String live(String packageName, String icon, String smallIcon) {
        return "{\"package_name\":\"" + packageName + "\",\"icon\":\"" + icon + "\",\"small_icon\":\""
                + smallIcon + "\",\"theme_name\":\"" + packageName + "\",\"preview_image\":\"" + icon + "\"}";
    }

    /**
     * Both arguments are comma-joined JSON objects inserted raw; an empty string gives an empty
     * list.
     */
    protected static String settings(String wallpapers, String liveWallpapers) {
        return "{\"storeData\":{\"wallpapers\":[" + wallpapers + "],\"livewallpapers\":[" + liveWallpapers + "]}}";
    }

    protected void click(View view) throws Exception {
        view.performClick();
        run(50);
    }

    /** Lets the main looper's clock and real time run for about this long. */
    protected static void run(long millis) throws Exception {
        // Each 10 ms step sleeps for real, which lets Picasso's threads work, then advances the
        // looper clock by the same amount to run what they posted. 100 gives 10 steps, and 15
        // rounds up to 2.
        for (long i = 0; i < millis; i += 10) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        }
    }

    protected static void waitUntil(Callable<Boolean> condition) throws Exception {
        // Up to 500 checks 10 ms apart, about five seconds. The final check lets a condition that
        // turned true on the last step pass.
        for (int i = 0; i < 500 && !condition.call(); i++) {
            run(10);
        }
        assertTrue("timed out", condition.call());
    }

    protected static int pixel(Bitmap bitmap) {
        return bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
    }

    protected static boolean isGrey(int color) {
        // Alpha is not compared; only the three colour channels must match.
        return Color.red(color) == Color.green(color) && Color.green(color) == Color.blue(color);
    }

    @After
    public void stop() throws Exception {
        // Cleared so a later start(null) doesn't pick up this test's file.
        System.clearProperty(TmeLib.SETTINGS_URL_PROPERTY);
        if (controller != null) {
            controller.pause().stop().destroy();
        }
        // Picasso.with returns a static singleton tied to the first context, so nulling the field
        // makes the next test build a fresh one.
        Field singleton = Picasso.class.getDeclaredField("singleton");
        singleton.setAccessible(true);
        singleton.set(null, null);
    }
}
