/*
 * Tests MainActivity under Robolectric: the splash at start, the wallpapers taken from the store
 * or the bundled fallback, moving between pages, the back button's slide-in, and the offline
 * screen with its recovery once a network appears. Each test builds the activity, then checks the
 * views, the activity's wallpaper lists and the last screen name the analytics tracker recorded.
 * The offline tests share one helper that removes the active network before setup.
 */
package com.app.wallpaperpack;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.AnimatedVectorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.app.wallpaperpack.data.AnalyticsManager;
import com.app.wallpaperpack.data.WlpManager;
import com.app.wallpaperpack.widgets.LoadingScreenDialog;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

public class MainActivityTest extends AppRunner {

    /**
     * Returns the screen name the analytics tracker holds under "&cd", so assertions see the
     * screen most recently reported.
     */
    private static String screen() {
        return AnalyticsManager.getTracker().get("&cd");
    }

    /**
     * Clears the active network before building the activity, so setup runs with no connection;
     * the manager is returned so a test can later restore a network.
     */
    private ConnectivityManager startOffline() {
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setActiveNetworkInfo(null);
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        return connectivity;
    }

    @Test
    public void startShowsTheSplashThenThePagesWithTheStoreWallpapers() throws Exception {
        String wallpaper = wallpaper(image(Color.RED));
        // The red wallpaper is listed twice, so three store entries yielding three wallpapers
        // shows that duplicates are kept.
        useSettings(settings(wallpaper + "," + wallpaper(image(Color.BLUE)) + "," + wallpaper, live("com.example.live", "", "")));
        // Only create runs here, so the splash and the first screen name can be checked before
        // start and resume.
        controller = Robolectric.buildActivity(MainActivity.class).create();
        assertEquals("wallpapers_load_screen", screen());
        Dialog splash = ShadowDialog.getLatestDialog();
        assertTrue(splash instanceof LoadingScreenDialog && splash.isShowing());
        activity = controller.start().postCreate(null).resume().visible().get();
        waitUntil(() -> pager().getAdapter() != null);
        assertEquals(3, activity.getWallpapers().size());
        assertEquals(1, activity.getLiveWallpapers().size());
        // The first wallpaper object itself, not just an equal one, must be the manager's current
        // wallpaper.
        assertSame(activity.getWallpapers().get(0), WlpManager.getInstance().getCurrentWallpaper());
        assertEquals(3, pager().getAdapter().getCount());
        // Advancing 1000 ms lets the splash close and the choose screen be reported.
        run(1000);
        assertFalse(splash.isShowing());
        assertEquals("wallpapers_choose_screen", screen());
    }

    @Test
    public void anEmptyStoreFallsBackToTheTwoBundledWallpapers() throws Exception {
        start(null);

        // The bundled pair keeps drawable order, wallpaper_1_file then wallpaper_2_file, and no
        // live wallpapers come with it.
        assertEquals(2, activity.getWallpapers().size());
        assertEquals(R.drawable.wallpaper_1_file, activity.getWallpapers().get(0).getResourceId());
        assertEquals(R.drawable.wallpaper_2_file, activity.getWallpapers().get(1).getResourceId());
        assertTrue(activity.getLiveWallpapers().isEmpty());
    }

    @Test
    public void nextAndBackMoveBetweenThePagesAndTrackEach() throws Exception {
        start(null);
        ImageButton next = (ImageButton) activity.findViewById(R.id.button_next);
        View back = activity.findViewById(R.id.button_back);

        click(next);
        assertEquals(1, pager().getCurrentItem());
        assertEquals("wallpapers_filters_screen", screen());
        // Constant states are compared because getDrawable returns a new drawable on each call;
        // page 1 keeps ic_next and page 2, the last, shows ic_finish.
        assertSame(activity.getDrawable(R.drawable.ic_next).getConstantState(), next.getDrawable().getConstantState());
        click(next);
        assertEquals(2, pager().getCurrentItem());
        assertEquals("wallpapers_crop_screen", screen());
        assertSame(activity.getDrawable(R.drawable.ic_finish).getConstantState(), next.getDrawable().getConstantState());
        click(back);
        assertEquals(1, pager().getCurrentItem());
        // Back on a later page moves one page back instead of finishing; only a second back on
        // page 0 finishes the activity.
        activity.onBackPressed();
        run(50);
        assertEquals(0, pager().getCurrentItem());
        assertEquals("wallpapers_choose_screen", screen());
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void theBackButtonComesInWithTheSecondPage() throws Exception {
        start(null);
        View back = activity.findViewById(R.id.button_back);
        run(100);
        // Before any paging, the back button sits one full screen width to the left, off screen.
        assertEquals(-activity.getResources().getDisplayMetrics().widthPixels, back.getTranslationX(), 0.5f);

        pager().beginFakeDrag();
        // A drag of half the pager width brings the button halfway in: on a 480 px screen, from
        // -480 to -240, within 1 px.
        pager().fakeDragBy(-pager().getWidth() / 2f);
        assertEquals(-activity.getResources().getDisplayMetrics().widthPixels / 2f, back.getTranslationX(), 1f);
    }

    @Test
    public void offlineTheNoConnectionImageShowsUntilANetworkComesBack() throws Exception {
        ConnectivityManager connectivity = startOffline();
        run(100);

        assertEquals(View.GONE, pager().getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.fl_bottom).getVisibility());
        // The no-connection image is the second child of the pager's parent.
        ImageView noConnection = (ImageView) ((ViewGroup) pager().getParent()).getChildAt(1);
        assertEquals(View.VISIBLE, noConnection.getVisibility());
        assertTrue(noConnection.getDrawable() instanceof AnimatedVectorDrawable);
        // No wallpaper list exists while offline.
        assertEquals(null, activity.getWallpapers());

        // A connected Wi-Fi network is set, then every registered network callback is invoked by
        // hand so the activity reacts to it.
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        for (ConnectivityManager.NetworkCallback callback : shadowOf(connectivity).getNetworkCallbacks()) {
            callback.onAvailable(null);
        }
        waitUntil(() -> pager().getAdapter() != null);
        assertEquals(View.VISIBLE, pager().getVisibility());
        assertEquals(View.GONE, noConnection.getVisibility());
        assertEquals(2, activity.getWallpapers().size());
    }

    @Test
    public void backBeforeThePagesExistClosesTheActivity() throws Exception {
        startOffline();

        // A full down and up back key pair is sent while the pages don't exist yet.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertTrue(activity.isFinishing());
    }
}
