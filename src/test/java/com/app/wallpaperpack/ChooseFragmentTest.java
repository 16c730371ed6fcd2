/*
 * Tests for the choose page's grid. Wallpapers take one of two columns each, one full-width header
 * row follows them, and the live wallpaper tiles come after that. Tapping a wallpaper toggles its
 * check and sets it as current in WlpManager. Tapping a live tile starts the installed app, else a
 * market link, else the web store page when no market app resolves. Live icons point at missing()
 * wherever the test doesn't depend on them.
 */
package com.app.wallpaperpack;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.net.Uri;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import com.app.wallpaperpack.data.WlpManager;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowPackageManager;

public class ChooseFragmentTest extends AppRunner {

    private RecyclerView grid() {
        return (RecyclerView) activity.findViewById(R.id.rv_wallpapers_list);
    }

    private View item(int position) {
        // Null, and so a failure here, if the position isn't laid out, which is why tests run the
        // looper first.
        return grid().findViewHolderForAdapterPosition(position).itemView;
    }

    private String missing() {
        // A file URL inside the temporary folder that is never written, so loads from it fail.
        return folder.getRoot().toURI() + "missing.png";
    }

    @Test
    public void theGridHoldsTheWallpapersAFullWidthHeaderThenTheLiveWallpapers() throws Exception {
        String wallpaper = wallpaper(image(Color.RED));
        String live = live("com.example.live", missing(), missing());
        // Three wallpapers and two live wallpapers give 3 + 1 header + 2 = 6 items, with the
        // header at position 3.
        start(settings(wallpaper + "," + wallpaper + "," + wallpaper, live + "," + live));
        run(100);

        GridLayoutManager layout = (GridLayoutManager) grid().getLayoutManager();
        assertEquals(2, layout.getSpanCount());
        assertEquals(6, grid().getAdapter().getItemCount());
        for (int position = 0; position < 6; position++) {
            // Only the header spans both columns.
            assertEquals(position == 3 ? 2 : 1, layout.getSpanSizeLookup().getSpanSize(position));
        }
        assertNotNull(item(0).findViewById(R.id.fl_select));
        assertNotNull(item(4).findViewById(R.id.google_play_icon));
        // The header row is as wide as the grid itself.
        assertEquals(grid().getWidth(), item(3).getWidth());
        // The header and a live tile use different view types, so they inflate different layouts.
        assertNotEquals(grid().getAdapter().getItemViewType(3), grid().getAdapter().getItemViewType(4));
    }

    @Test
    public void tappingAWallpaperChecksItAndMakesItCurrentTappingItAgainClearsTheCheck() throws Exception {
        start(settings(wallpaper(image(Color.RED)) + "," + wallpaper(image(Color.BLUE)), ""));
        run(100);

        // Positions 0 and 1 are the red and blue wallpapers.
        click(item(0).findViewById(R.id.iv_thumbnail));
        assertEquals(View.VISIBLE, item(0).findViewById(R.id.fl_select).getVisibility());
        assertSame(activity.getWallpapers().get(0), WlpManager.getInstance().getCurrentWallpaper());

        // Checking another wallpaper clears the first, so one check shows at a time.
        click(item(1).findViewById(R.id.iv_thumbnail));
        assertEquals(View.INVISIBLE, item(0).findViewById(R.id.fl_select).getVisibility());
        assertEquals(View.VISIBLE, item(1).findViewById(R.id.fl_select).getVisibility());
        assertSame(activity.getWallpapers().get(1), WlpManager.getInstance().getCurrentWallpaper());

        // A second tap on the checked wallpaper clears its check; the current wallpaper is not
        // asserted after it.
        click(item(1).findViewById(R.id.iv_thumbnail));
        assertEquals(View.INVISIBLE, item(1).findViewById(R.id.fl_select).getVisibility());
    }

    @Test
    public void aLiveTileOpensTheInstalledAppElseItsMarketLink() throws Exception {
        ComponentName launcher = new ComponentName("com.example.installed", "com.example.installed.Main");
        ShadowPackageManager packageManager = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        // Gives com.example.installed a launcher activity that the tile's tap can start.
        packageManager.addActivityIfNotPresent(launcher);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        packageManager.addIntentFilterForActivity(launcher, filter);
        String smallIcon = image(Color.GREEN);
        start(settings(wallpaper(image(Color.RED)),
                live("com.example.installed", missing(), smallIcon) + "," + live("com.example.missing", missing(), smallIcon)));
        run(100);

        // The store icon is hidden for the installed package.
        assertEquals(View.GONE, item(2).findViewById(R.id.google_play_icon).getVisibility());
        // On a normal screen the tile loads small_icon, the green image, because icon is missing.
        waitUntil(() -> ((ImageView) item(3).findViewById(R.id.google_play_icon)).getDrawable() != null);

        click(item(2).findViewById(R.id.iv_thumbnail));
        assertEquals(launcher, shadowOf(activity).getNextStartedActivity().getComponent());
        click(item(3).findViewById(R.id.iv_thumbnail));
        assertEquals("market://details?id=com.example.missing", shadowOf(activity).getNextStartedActivity().getDataString());
    }

    @Test
    @Config(qualifiers = "large")
    public void largeDevicesLoadTheIconNotTheSmallIcon() throws Exception {
        // Here icon is the real image and small_icon is missing, so a drawable appearing proves
        // the large path loaded icon.
        start(settings(wallpaper(image(Color.RED)), live("com.example.live", image(Color.GREEN), missing())));
        run(100);

        waitUntil(() -> ((ImageView) item(2).findViewById(R.id.google_play_icon)).getDrawable() != null);
    }

    @Test
    public void withNoMarketAppTheTileOpensTheWebStorePage() throws Exception {
        Intent web = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.example.missing"));
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "com.example.browser";
        browser.activityInfo.name = "Browser";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(web, browser);
        // With checks on, starting an intent that no registered activity resolves fails. Only the
        // web URI built above has a resolver.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        start(settings(wallpaper(image(Color.RED)), live("com.example.missing", missing(), missing())));
        run(100);

        click(item(2).findViewById(R.id.iv_thumbnail));
        // The started intent carries the web store URI rather than the market one.
        assertEquals(web.getData(), shadowOf(activity).getNextStartedActivity().getData());
    }
}
