/*
 * Lets the user preview the current wallpaper under a chosen image filter and commit that filter
 * to the wallpaper. Opening the screen loads the current wallpaper's preview into a large image
 * and fills a horizontal strip with one entry per filter. Tapping an entry reloads the preview
 * with that filter through Picasso. On success, the filter is stored on the current wallpaper and
 * a change event is posted. EventBus select events reload the plain preview. Tapping the image
 * fades the strip in or out, and a one-time info dialog is gated by a shared-preferences flag.
 */
package com.app.wallpaperpack.fragments.filters;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.app.wallpaperpack.R;
import com.app.wallpaperpack.data.AnalyticsManager;
import com.app.wallpaperpack.data.WallpaperEvent;
import com.app.wallpaperpack.data.WlpManager;
import com.app.wallpaperpack.fragments.AnalyticsFragment;
import com.app.wallpaperpack.utils.AppUtils;
import com.app.wallpaperpack.widgets.NoTransformation;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Transformation;

import java.util.ArrayList;
import java.util.List;

import jp.wasabeef.picasso.transformations.BlurTransformation;
import jp.wasabeef.picasso.transformations.GrayscaleTransformation;
import jp.wasabeef.picasso.transformations.gpu.BrightnessFilterTransformation;
import jp.wasabeef.picasso.transformations.gpu.ContrastFilterTransformation;
import jp.wasabeef.picasso.transformations.gpu.InvertFilterTransformation;
import jp.wasabeef.picasso.transformations.gpu.PixelationFilterTransformation;
import jp.wasabeef.picasso.transformations.gpu.SepiaFilterTransformation;
import jp.wasabeef.picasso.transformations.gpu.SketchFilterTransformation;
import jp.wasabeef.picasso.transformations.gpu.SwirlFilterTransformation;
import jp.wasabeef.picasso.transformations.gpu.ToonFilterTransformation;
import jp.wasabeef.picasso.transformations.gpu.VignetteFilterTransformation;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * Also acts as the adapter's click callback, so thumbnail taps come straight back to
 * onThumbnailClick.
 */
public class FiltersFragment extends AnalyticsFragment implements ThumbnailCallback {

    public static final String ANALYTICS_TITLE = "wallpapers_filters_screen";
    /**
     * Preference key that holds whether the info dialog may still be shown; reads default to true
     * when the key is absent, so a fresh install shows it.
     */
    private static final String SHOW_INFO_DIALOG = "com.app.wallpaperpack.fragments.filters.SHOW_INFO_DIALOG";
    /**
     * Each constant is matched in onThumbnailClick to one transformation, and its name is what the
     * analytics event records.
     */
    enum FILTERS {
        ORIGINAL,
        TOON,
        SEPIA,
        CONTRAST,
        INVERT,
        PIXELATION,
        SKETCH,
        SWIRL,
        BRIGHTNESS,
        VIGNETTE,
        GRAYSCALE,
        BLUR
    }

    /**
     * Views are null until onActivityCreated assigns them, which is why the callbacks and event
     * handler check them before use.
     */
    private ImageView targetImage;
    private ProgressBar progressBar;
    private RecyclerView thumbnailsRecycler;
    private ThumbnailsAdapter thumbnailsAdapter;
    private RelativeLayout thumbnailsRecyclerParent;

    /**
     * Tracks the strip's intended state, not its current alpha; it flips as soon as a fade starts.
     */
    private boolean isRecyclerHidden;
    /**
     * Assigned last in onActivityCreated, so it is still null during the initial preview load;
     * every reader checks for that.
     */
    private SharedPreferences preferences;
    private View rootView;

    public static FiltersFragment newInstance() {
        return new FiltersFragment();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_filters, container, false);
        return rootView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Views are looked up on the view saved by onCreateView because this runs after inflation,
        // once the activity exists.
        progressBar = (ProgressBar) rootView.findViewById(R.id.progress_indicator);
        targetImage = (ImageView) rootView.findViewById(R.id.place_holder_imageview);

        // Tapping the preview toggles the filter strip so the whole image can be seen.
        targetImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fadeRecycler();
            }
        });

        thumbnailsRecyclerParent = (RelativeLayout) rootView.findViewById(R.id.recycler_container);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        // Starts the strip at the first entry, Original.
        linearLayoutManager.scrollToPosition(0);

        thumbnailsRecycler = (RecyclerView) rootView.findViewById(R.id.thumbnails_recycler);
        thumbnailsRecycler.setLayoutManager(linearLayoutManager);
        thumbnailsRecycler.setHasFixedSize(true);

        // The adapter must exist before the first load, because that load's success callback
        // refreshes it.
        bindDataToAdapter();

        // Reuses the select-event handler to load the initial preview; the event argument is never
        // read, so null is fine.
        onWallpaperSelectedEvent(null);

        preferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
    }

    /**
     * List order sets the order of entries in the strip, and the labels are the display names the
     * adapter receives. The adapter is also handed the current wallpaper object.
     */
    private void bindDataToAdapter() {
        List<ThumbnailItem> filters = new ArrayList<>();
        filters.add(new ThumbnailItem("Original", FILTERS.ORIGINAL));
        filters.add(new ThumbnailItem("Toon", FILTERS.TOON));
        filters.add(new ThumbnailItem("Sepia", FILTERS.SEPIA));
        filters.add(new ThumbnailItem("Contrast", FILTERS.CONTRAST));
        filters.add(new ThumbnailItem("Invert", FILTERS.INVERT));
        filters.add(new ThumbnailItem("Pixelation", FILTERS.PIXELATION));
        filters.add(new ThumbnailItem("Sketch", FILTERS.SKETCH));
        filters.add(new ThumbnailItem("Swirl", FILTERS.SWIRL));
        filters.add(new ThumbnailItem("Brightness", FILTERS.BRIGHTNESS));
        filters.add(new ThumbnailItem("Vignette", FILTERS.VIGNETTE));
        filters.add(new ThumbnailItem("Grayscale", FILTERS.GRAYSCALE));
        filters.add(new ThumbnailItem("Blur", FILTERS.BLUR));

        thumbnailsAdapter = new ThumbnailsAdapter(getActivity(), filters, this, WlpManager.getInstance().getCurrentWallpaper());
        thumbnailsRecycler.setAdapter(thumbnailsAdapter);
    }

    /**
     * Builds a new transformation instance on every tap and hands it to applyTransformation;
     * Original uses NoTransformation rather than skipping the transform call.
     */
    @Override
    public void onThumbnailClick(FILTERS filter) {
        switch (filter) {
            case ORIGINAL:
                applyTransformation(new NoTransformation());
                break;
            case TOON:
                applyTransformation(new ToonFilterTransformation(getActivity()));
                break;
            case SEPIA:
                applyTransformation(new SepiaFilterTransformation(getActivity()));
                break;
            case CONTRAST:
                applyTransformation(new ContrastFilterTransformation(getActivity()));
                break;
            case INVERT:
                applyTransformation(new InvertFilterTransformation(getActivity()));
                break;
            case PIXELATION:
                applyTransformation(new PixelationFilterTransformation(getActivity()));
                break;
            case SKETCH:
                applyTransformation(new SketchFilterTransformation(getActivity()));
                break;
            case SWIRL:
                applyTransformation(new SwirlFilterTransformation(getActivity()));
                break;
            case BRIGHTNESS:
                applyTransformation(new BrightnessFilterTransformation(getActivity()));
                break;
            case VIGNETTE:
                applyTransformation(new VignetteFilterTransformation(getActivity()));
                break;
            case GRAYSCALE:
                applyTransformation(new GrayscaleTransformation());
                break;
            case BLUR:
                applyTransformation(new BlurTransformation(getActivity()));
                break;
            default:
                break;
        }

        // The enum name is appended, so choosing Sepia records "filter_choose SEPIA".
        AnalyticsManager.trackEvent("filter_choose " + filter.toString());
    }

    /**
     * Shows the spinner and hides the strip while Picasso loads the preview with the
     * transformation applied. On success, the transformation is saved on the current wallpaper and
     * WallpaperEvent.Change is posted so subscribers can redraw. The saved value changes only
     * after a successful load.
     */
    private void applyTransformation(final Transformation transformation) {
        if (progressBar != null) progressBar.setVisibility(View.VISIBLE);
        if (thumbnailsRecyclerParent != null) thumbnailsRecyclerParent.setVisibility(View.INVISIBLE);

        Callback callback = new Callback() {
            @Override
            public void onSuccess() {
                // Mutates the shared current wallpaper held by WlpManager, so any other code
                // reading it sees the new filter.
                WlpManager.getInstance().getCurrentWallpaper().setTransformation(transformation);
                EventBus.getDefault().post(new WallpaperEvent.Change());
                if (progressBar != null) progressBar.setVisibility(View.GONE);
                if (thumbnailsRecyclerParent != null) thumbnailsRecyclerParent.setVisibility(View.VISIBLE);
                // Runs only after a filter has been successfully applied.
                showFullScreenInfo();
            }

            @Override
            public void onError() {
                if (progressBar != null) progressBar.setVisibility(View.GONE);
                if (thumbnailsRecyclerParent != null) thumbnailsRecyclerParent.setVisibility(View.VISIBLE);
                // Errors here use a Snackbar anchored on the saved root view.
                Snackbar.make(rootView, R.string.wallpaper_error, Snackbar.LENGTH_SHORT).show();
            }
        };

        // The isLargeDevice flag picks the large preview URL; otherwise the medium one is used.
        final String path;
        if (isLargeDevice) path = WlpManager.getInstance().getCurrentWallpaper().getLargePreview();
        else path = WlpManager.getInstance().getCurrentWallpaper().getMediumPreview();

        // A remote preview path takes priority. A bundled drawable is used only when no path
        // exists and its resource id is non-zero. When neither exists, no load starts and no
        // callback runs.
        if (path != null) {
            Picasso.with(getActivity()).load(path).
                    fit().
                    centerCrop().
                    transform(transformation).
                    into(targetImage, callback);
        } else if (WlpManager.getInstance().getCurrentWallpaper().getResourceId() != 0) {
            Picasso.with(getActivity()).load(WlpManager.getInstance().getCurrentWallpaper().getResourceId()).
                    fit().
                    centerCrop().
                    transform(transformation).
                    into(targetImage, callback);
        }
    }

    /**
     * Called by EventBus when a wallpaper is selected, and once directly from onActivityCreated.
     * It loads the untransformed preview and, on success, refreshes the adapter so the strip
     * reflects the newly current wallpaper.
     */
    @Subscribe
    public void onWallpaperSelectedEvent(WallpaperEvent.Select dummyEvent) {
        if (progressBar != null) progressBar.setVisibility(View.VISIBLE);
        if (thumbnailsRecyclerParent != null) thumbnailsRecyclerParent.setVisibility(View.INVISIBLE);

        Callback callback = new Callback() {
            @Override
            public void onSuccess() {
                if (progressBar != null) progressBar.setVisibility(View.GONE);
                if (thumbnailsAdapter != null) thumbnailsAdapter.notifyDataSetChanged();
                if (thumbnailsRecyclerParent != null) {
                    thumbnailsRecyclerParent.setVisibility(View.VISIBLE);
                    // Raises the strip above the preview image within the shared parent so it
                    // stays drawn on top after the reload.
                    thumbnailsRecyclerParent.bringToFront();
                }
            }

            @Override
            public void onError() {
                if (progressBar != null) progressBar.setVisibility(View.GONE);
                // Checks getActivity because this callback may run after the fragment has left its
                // activity.
                if (getActivity() != null) Toast.makeText(getActivity(), R.string.wallpaper_error, Toast.LENGTH_SHORT).show();
            }
        };

        final String path;
        if (isLargeDevice) path = WlpManager.getInstance().getCurrentWallpaper().getLargePreview();
        else path = WlpManager.getInstance().getCurrentWallpaper().getMediumPreview();

        // Same source choice as applyTransformation, but no transformation is added, so any filter
        // stored on the wallpaper is not shown here.
        if (path != null) {
            Picasso.with(getActivity()).load(path).
                    fit().
                    centerCrop().
                    into(targetImage, callback);
        } else if (WlpManager.getInstance().getCurrentWallpaper().getResourceId() != 0) {
            Picasso.with(getActivity()).load(WlpManager.getInstance().getCurrentWallpaper().getResourceId()).
                    fit().
                    centerCrop().
                    into(targetImage, callback);
        }
    }

    /**
     * The first tap on the preview clears the info-dialog flag, treating that tap as proof the
     * user already found the full-screen gesture. After that, the strip toggles with a 700 ms
     * alpha fade.
     */
    private void fadeRecycler() {
        if (preferences != null && preferences.getBoolean(SHOW_INFO_DIALOG, true)) {
            preferences.edit().putBoolean(SHOW_INFO_DIALOG, false).apply();
        }

        // Fading in sets VISIBLE before the animation starts so the strip is drawn while its alpha
        // rises from 0 to 1.
        if (isRecyclerHidden) {
            Animation animation = new AlphaAnimation(0f, 1f);
            animation.setInterpolator(new DecelerateInterpolator());
            animation.setDuration(700);
            thumbnailsRecycler.setVisibility(View.VISIBLE);
            thumbnailsRecycler.startAnimation(animation);
            isRecyclerHidden = false;
        } else {
            Animation animation = new AlphaAnimation(1f, 0f);
            animation.setInterpolator(new AccelerateInterpolator());
            animation.setDuration(700);
            // When fading out, the strip stays VISIBLE until the animation ends so the fade can be
            // seen, then becomes GONE and stops taking touches.
            animation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    thumbnailsRecycler.setVisibility(View.GONE);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
            thumbnailsRecycler.startAnimation(animation);
            // Set at animation start, so a second tap mid-fade starts a fade-in right away.
            isRecyclerHidden = true;
        }
    }

    /**
     * Shows the explanatory dialog only while the flag is still true, after a 200 ms delay. The
     * Handler is bound to the calling thread's looper, which here is the Picasso success callback.
     */
    private void showFullScreenInfo() {
        if (preferences != null && preferences.getBoolean(SHOW_INFO_DIALOG, true)) {
            new Handler().postDelayed(
                    new Runnable() {
                        @Override
                        public void run() {
                            // The fragment may lose its activity during the delay, so the dialog
                            // is skipped unless AppUtils reports the activity usable.
                            if (!AppUtils.isActivitySafe(getActivity())) return;
                            new MaterialDialog.Builder(getActivity())
                                    .iconRes(R.drawable.dialogs_information)
                                    .backgroundColorRes(android.R.color.white)
                                    .title(R.string.info_dialog_title)
                                    .titleColorRes(R.color.colorPrimary)
                                    .content(R.string.info_dialog_content)
                                    .contentColorRes(R.color.colorPrimary)
                                    .positiveText(android.R.string.ok)
                                    .positiveColorRes(R.color.colorAccent)
                                    .onPositive(new MaterialDialog.SingleButtonCallback() {
                                        @Override
                                        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                            dialog.dismiss();
                                            // Pressing OK turns the flag off, so the dialog is not
                                            // shown again.
                                            if (preferences != null)
                                                preferences.edit().putBoolean(SHOW_INFO_DIALOG, false).apply();
                                        }
                                    })
                                    .show();
                        }
                    }, 200);
        }
    }

    /**
     * Registering at attach, not at view creation, means select events can arrive before views
     * exist; the null checks in the handler cover that window.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        EventBus.getDefault().register(this);
    }

    /**
     * Unregistering mirrors onAttach, so a detached fragment receives no events.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Supplies the screen name that AnalyticsFragment uses for tracking.
     */
    @Override
    public String getAnalyticsTitle() {
        return ANALYTICS_TITLE;
    }
}
