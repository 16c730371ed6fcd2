/*
 * Tests for the crop page and for applying the wallpaper. toCropPage and apply walk the wizard and
 * the home/lock/both dialog, then poll the shadow WallpaperManager for the bitmap set on a screen.
 * wallpaperChanged sends the system's broadcast and waits out the success snackbar. The tests
 * check that the filtered image reaches the cropper, that free crop follows a drag, which screens
 * each row sets, and when a promo follows.
 */
package com.app.wallpaperpack;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.WallpaperManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.theartofdev.edmodo.cropper.CropImageView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWallpaperManager;

public class CropFragmentTest extends AppRunner {

    private void toCropPage() throws Exception {
        // Two Next presses go from the choose page through filters to crop; the 300 ms run lets
        // the page change settle.
        click(activity.findViewById(R.id.button_next));
        click(activity.findViewById(R.id.button_next));
        run(300);
    }

    /** Finish on the last page, then a row of the home/lock/both dialog; waits for the bitmap to be set. */
    private Bitmap apply(int row, int screen) throws Exception {
        click(activity.findViewById(R.id.button_next));
        ((MaterialDialog) ShadowDialog.getLatestDialog()).findViewById(row).performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.wallpaper_progress_bar).getVisibility());
        ShadowWallpaperManager wallpaperManager = shadowOf(WallpaperManager.getInstance(activity));
        // The shadow keeps a bitmap per flag, so screen names the one to wait for.
        waitUntil(() -> wallpaperManager.getBitmap(screen) != null);
        return wallpaperManager.getBitmap(screen);
    }

    /** The system's broadcast, then the applied snackbar until it is dismissed. */
    private void wallpaperChanged() throws Exception {
        activity.sendBroadcast(new Intent(Intent.ACTION_WALLPAPER_CHANGED));
        // The snackbar appears only after the broadcast, and by then the progress bar is hidden
        // again.
        waitUntil(() -> activity.findViewById(android.support.design.R.id.snackbar_text) != null);
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.wallpaper_progress_bar).getVisibility());
        assertEquals(activity.getString(R.string.wallpaper_applied_successfully),
                ((TextView) activity.findViewById(android.support.design.R.id.snackbar_text)).getText().toString());
        // Waiting for it to go lets the caller see what follows the snackbar.
        waitUntil(() -> activity.findViewById(android.support.design.R.id.snackbar_text) == null);
    }

    private static void drag(View view, float fromX, float toX, float y) {
        long now = SystemClock.uptimeMillis();
        // A down, a move and an up at one time and height drag from fromX to toX in a single step.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, fromX, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, toX, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, toX, y, 0));
    }

    @Test
    public void theCropPageShowsTheFilteredWallpaperAndFreeCropFollowsADrag() throws Exception {
        start(null);
        click(activity.findViewById(R.id.button_next));
        run(300);
        // Position 10 is the grayscale filter. The first filter choice opens an info dialog, which
        // is dismissed before moving on.
        tapFilter(10);
        waitUntil(() -> ShadowDialog.getLatestDialog() instanceof MaterialDialog);
        ShadowDialog.getLatestDialog().dismiss();
        click(activity.findViewById(R.id.button_next));

        CropImageView crop = (CropImageView) activity.findViewById(R.id.crop_image_view);
        waitUntil(() -> isGrey(pixel(crop.getCroppedImage())));
        assertEquals(360, crop.getCroppedImage().getWidth());
        assertEquals(640, crop.getCroppedImage().getHeight());

        // (0, 320) is the middle of the image's left edge, since 320 is half of 640. The image
        // matrix maps it to the on-screen spot where the crop window's left edge sits.
        float[] leftEdge = {0, 320};
        crop.getImageMatrix().mapPoints(leftEdge);
        drag(crop, leftEdge[0], leftEdge[0] + crop.getWidth() / 4f, leftEdge[1]);
        // Dragging that edge a quarter of the view's width inward narrows the crop and keeps its
        // height.
        assertTrue(crop.getCroppedImage().getWidth() < 360);
        assertEquals(640, crop.getCroppedImage().getHeight());

        // The full crop tab resets the window to the whole image width.
        click(activity.findViewById(R.id.tab_full_crop));
        assertEquals(360, crop.getCroppedImage().getWidth());
    }

    @Test
    public void applyingToTheHomeScreenShowsTheSnackbarThenThePromoDialog() throws Exception {
        start(settings(wallpaper(image(Color.RED)), live("com.example.live", image(Color.GREEN), image(Color.GREEN))));
        toCropPage();

        // FLAG_SYSTEM is the home screen, where the single red wallpaper must arrive with its
        // colour intact.
        Bitmap home = apply(R.id.ll_home, WallpaperManager.FLAG_SYSTEM);
        assertEquals(Color.RED, pixel(home));
        wallpaperChanged();

        MaterialDialog promo = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertTrue(promo.isShowing());
        assertEquals("Try com.example.live", ((TextView) promo.findViewById(R.id.tv_promo)).getText().toString());
        promo.findViewById(R.id.iv_promo_close).performClick();
        assertFalse(promo.isShowing());
        // Shown again so the download row can be checked after the close button hid it.
        promo.show();
        promo.findViewById(R.id.ll_download).performClick();
        assertFalse(promo.isShowing());
        assertEquals("market://details?id=com.example.live", shadowOf(activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void lockOrBothSetTheMatchingScreensAndWithoutLiveWallpapersNoPromoShows() throws Exception {
        start(null);
        toCropPage();
        ShadowWallpaperManager wallpaperManager = shadowOf(WallpaperManager.getInstance(activity));

        // Lock sets only FLAG_LOCK, so the home bitmap is still null.
        apply(R.id.ll_lock, WallpaperManager.FLAG_LOCK);
        assertNull(wallpaperManager.getBitmap(WallpaperManager.FLAG_SYSTEM));
        // Lock never set FLAG_SYSTEM, so a bitmap appearing there shows both reached home.
        apply(R.id.ll_both, WallpaperManager.FLAG_SYSTEM);
        wallpaperChanged();

        // With start(null) no promo is expected, so every dialog shown during the test must be
        // closed.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            assertFalse(dialog.isShowing());
        }
    }
}
