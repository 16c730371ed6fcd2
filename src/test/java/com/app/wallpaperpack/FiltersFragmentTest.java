/*
 * Tests for the filters page. pixelOf polls until Picasso has set a drawable and reads its centre
 * pixel, so each colour check compares the image actually loaded. The tests cover filtering the
 * preview and toggling the strip, reloading after another wallpaper is chosen on the choose page,
 * and a preview that fails to load.
 */
package com.app.wallpaperpack;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.app.wallpaperpack.data.WlpManager;

import jp.wasabeef.picasso.transformations.GrayscaleTransformation;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class FiltersFragmentTest extends AppRunner {

    /** The middle pixel of the image that Picasso loads into the view. */
    private static int pixelOf(ImageView view) throws Exception {
        waitUntil(() -> view.getDrawable() != null);
        // The cast expects Picasso to have set a BitmapDrawable.
        return pixel(((BitmapDrawable) view.getDrawable()).getBitmap());
    }

    @Test
    public void aFilterLoadsThePreviewThroughItAndTappingThePreviewFadesTheStripAndEndsTheInfoDialog() throws Exception {
        start(null);
        click(activity.findViewById(R.id.button_next));
        run(300);
        ImageView preview = (ImageView) activity.findViewById(R.id.place_holder_imageview);
        assertEquals(Color.parseColor("#00897B"), pixelOf(preview));
        // Twelve filters, with Original first.
        assertEquals(12, strip().getAdapter().getItemCount());
        assertEquals("Original", ((TextView) strip().getChildAt(0).findViewById(R.id.tv_thumbnail_title)).getText());

        tapFilter(10);
        waitUntil(() -> ShadowDialog.getLatestDialog() instanceof MaterialDialog);
        // Filter 10 greys the preview and leaves a GrayscaleTransformation on the current
        // wallpaper.
        assertTrue(isGrey(pixelOf(preview)));
        assertTrue(WlpManager.getInstance().getCurrentWallpaper().getTransformation() instanceof GrayscaleTransformation);
        // The progress indicator is hidden again once the filtered preview has loaded.
        assertEquals(View.GONE, activity.findViewById(R.id.progress_indicator).getVisibility());
        Dialog info = ShadowDialog.getLatestDialog();
        info.dismiss();

        click(preview);
        // One tap on the preview hides the strip and the next shows it; each 1000 ms run lets the
        // fade finish.
        run(1000);
        assertEquals(View.GONE, strip().getVisibility());
        click(preview);
        run(1000);
        assertEquals(View.VISIBLE, strip().getVisibility());

        tapFilter(0);
        assertEquals(Color.parseColor("#00897B"), pixelOf(preview));
        // Picking Original later opens no second info dialog; the latest is still the first one.
        assertSame(info, ShadowDialog.getLatestDialog());
    }

    @Test
    public void selectingAnotherWallpaperReloadsThePreviewAndTheThumbnails() throws Exception {
        start(null);
        run(100);
        RecyclerView grid = (RecyclerView) activity.findViewById(R.id.rv_wallpapers_list);
        click(grid.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.iv_thumbnail));

        int orange = Color.parseColor("#F4511E");
        assertEquals(orange, pixelOf((ImageView) activity.findViewById(R.id.place_holder_imageview)));
        // The strip's first thumbnail reloads too, since the adapter reads the current wallpaper
        // on every bind.
        assertEquals(orange, pixelOf((ImageView) strip().getChildAt(0).findViewById(R.id.iv_thumbnail)));
    }

    @Test
    public void aPreviewThatCannotLoadShowsTheErrorSnackbarAndKeepsTheFilter() throws Exception {
        // Only the low preview file exists; the medium preview URL points at an unwritten file.
        String wallpaper = "{\"low_quality_preview\":\"" + image(Color.RED) + "\",\"medium_quality_preview\":\""
                + folder.getRoot().toURI() + "missing.png\"}";
        start(settings(wallpaper, ""));
        click(activity.findViewById(R.id.button_next));
        run(300);

        tapFilter(10);
        waitUntil(() -> activity.findViewById(android.support.design.R.id.snackbar_text) != null);
        TextView snackbar = (TextView) activity.findViewById(android.support.design.R.id.snackbar_text);
        assertEquals(activity.getString(R.string.wallpaper_error), snackbar.getText().toString());
        // After the failed load, the current wallpaper's transformation is still unset.
        assertNull(WlpManager.getInstance().getCurrentWallpaper().getTransformation());
    }
}
