/*
 * Lets the user crop the current wallpaper and apply it. The preview is loaded by Picasso into a
 * Target that fills the crop view, and is reloaded when an EventBus change event arrives. An apply
 * event either opens a home/lock/both chooser on Android N and up or applies to both at once, and
 * a background task writes the cropped bitmap. The system wallpaper-changed broadcast then hides
 * the progress bar and shows a snackbar whose dismissal opens a promo dialog for the first live
 * wallpaper.
 */
package com.app.wallpaperpack.fragments;

import android.annotation.SuppressLint;
import android.app.WallpaperManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.IdRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.support.v7.widget.AppCompatImageView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.app.wallpaperpack.MainActivity;
import com.app.wallpaperpack.R;
import com.app.wallpaperpack.data.AnalyticsManager;
import com.app.wallpaperpack.data.LiveWallpaper;
import com.app.wallpaperpack.data.Wallpaper;
import com.app.wallpaperpack.data.WallpaperEvent;
import com.app.wallpaperpack.data.WlpManager;
import com.app.wallpaperpack.utils.AppUtils;
import com.roughike.bottombar.BottomBar;
import com.roughike.bottombar.OnTabSelectListener;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;
import com.theartofdev.edmodo.cropper.CropImageView;

import java.io.IOException;
import java.lang.ref.WeakReference;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class CropFragment extends AnalyticsFragment {

    public static final String ANALYTICS_TITLE = "wallpapers_crop_screen";

    /**
     * Apply targets passed to ApplyWallpaperTask; HOME and LOCK take effect only on Android N and
     * up, the only versions whose code path offers them.
     */
    private static final int BOTH = 0;
    private static final int HOME = 1;
    private static final int LOCK = 2;

    private CropImageView cropImage;
    /**
     * Kept in a field because Picasso holds its targets only weakly; without a strong reference
     * the load could be dropped before the bitmap arrives.
     */
    private Target target;
    private View rootView;
    /**
     * First live wallpaper from the activity, shown in the promo dialog; stays null when that list
     * is empty, so no dialog is built.
     */
    private LiveWallpaper mPromotedTheme;
    /**
     * Built once in createRecommendedDialog and shown each time the applied snackbar is dismissed.
     */
    private MaterialDialog recommendedDialog;
    private ProgressBar wallpaperProgressBar;
    private BroadcastReceiver wallpaperChangedReceiver;
    /**
     * Shared click handler for the three rows of wallpaperDialog; that dialog is rebuilt on each
     * apply event, so the listener is reattached each time.
     */
    private View.OnClickListener dialogListener;
    private MaterialDialog wallpaperDialog;

    public CropFragment() {
        // Required empty public constructor
    }

    public static CropFragment newInstance() {
        return new CropFragment();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_crop, container, false);
        return rootView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        // Must run first: the base class sets isLargeDevice here, and the preview load below reads
        // it to pick its image size.
        super.onActivityCreated(savedInstanceState);

        cropImage = (CropImageView) rootView.findViewById(R.id.crop_image_view);
        cropImage.setAutoZoomEnabled(false);

        wallpaperProgressBar = (ProgressBar) rootView.findViewById(R.id.wallpaper_progress_bar);

        target = new Target() {
            @Override
            public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                if (cropImage != null) {
                    cropImage.setImageBitmap(bitmap);
                }
            }

            @Override
            public void onBitmapFailed(Drawable errorDrawable) {
                //no-op
            }

            @Override
            public void onPrepareLoad(Drawable placeHolderDrawable) {
                //no-op
            }
        };

        // Tagging the view gives the target a second strong reference tied to the view's lifetime.
        cropImage.setTag(target);

        BottomBar bottomBar = (BottomBar) rootView.findViewById(R.id.crop_bar);
        bottomBar.selectTabAtPosition(1);
        bottomBar.setOnTabSelectListener(new OnTabSelectListener() {
            @Override
            public void onTabSelected(@IdRes int tabId) {
                // Each tab sets a different aspect-ratio value on the crop view; any other tab id
                // is ignored.
                switch (tabId) {
                    case R.id.tab_full_crop:
                        cropImage.setAspectRatio(-1);
                        break;
                    case R.id.tab_free_crop:
                        cropImage.setAspectRatio(-3);
                        break;
                }
            }
        });

        // Applying gives no callback of its own. This broadcast is the signal that hides the
        // progress bar and shows the result snackbar. One from an earlier view is removed first.
        unregisterWallpaperReceiver();
        wallpaperChangedReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent data) {
                // Runs for any wallpaper change the system reports while registered, not only ones
                // started here.
                if (wallpaperProgressBar != null) {
                    wallpaperProgressBar.setVisibility(View.INVISIBLE);
                }
                Snackbar snackbar = Snackbar.make(rootView, R.string.wallpaper_applied_successfully, Snackbar.LENGTH_SHORT);
                snackbar.setCallback(new Snackbar.Callback() {
                    @Override
                    public void onDismissed(Snackbar snackbar, int event) {
                        // Resets any vertical shift of the window's root view to zero before the
                        // promo dialog appears.
                        rootView.getRootView().setTranslationY(0f);
                        // Null when there is no live wallpaper to promote, in which case the
                        // snackbar simply ends.
                        if (recommendedDialog != null) {
                            recommendedDialog.show();
                        }
                        super.onDismissed(snackbar, event);
                    }
                }).show();
            }
        };

        // Registered on the activity, so it is also removed through the activity, which onDetach
        // does.
        registerWallpaperReceiver();

        dialogListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The cropped bitmap is taken here on the UI thread, at click time, and handed to
                // the background task.
                switch (view.getId()) {
                    case R.id.ll_both:
                        new ApplyWallpaperTask(view.getContext(), BOTH).execute(cropImage.getCroppedImage());
                        break;
                    case R.id.ll_home:
                        new ApplyWallpaperTask(view.getContext(), HOME).execute(cropImage.getCroppedImage());
                        break;
                    case R.id.ll_lock:
                        new ApplyWallpaperTask(view.getContext(), LOCK).execute(cropImage.getCroppedImage());
                        break;
                }
                // Stays visible until the wallpaper-changed broadcast hides it.
                if (wallpaperProgressBar != null) {
                    wallpaperProgressBar.setVisibility(View.VISIBLE);
                }
                if (wallpaperDialog != null) {
                    wallpaperDialog.dismiss();
                }
            }
        };

        // Loads the initial preview; the handler never reads its event argument, so null serves
        // here.
        onWallpaperChangedEvent(null);

        createRecommendedDialog();
    }

    @Subscribe
    public void onWallpaperChangedEvent(WallpaperEvent.Change event) {
        String url;
        Wallpaper wallpaperObject = WlpManager.getInstance().getCurrentWallpaper();
        // Large devices load the large preview, all others the medium one.
        if (isLargeDevice) {
            url = WlpManager.getInstance().getCurrentWallpaper().getLargePreview();
        } else {
            url = WlpManager.getInstance().getCurrentWallpaper().getMediumPreview();
        }

        if (url != null) {
            // With a transformation set, the medium preview is loaded and transformed, even on
            // large devices.
            if (wallpaperObject.getTransformation() == null) {
                Picasso.with(getActivity()).load(url).into(target);
            } else {
                Picasso.with(getActivity()).load(wallpaperObject.getMediumPreview()).transform(wallpaperObject.getTransformation()).into(target);
            }
        } else {
            // Without a preview URL the bundled drawable resource is used; a resource id of 0
            // loads nothing, and the crop view keeps whatever it showed before.
            if (wallpaperObject.getResourceId() != 0) {
                if (wallpaperObject.getTransformation() == null) {
                    Picasso.with(getActivity()).load(wallpaperObject.getResourceId()).into(target);
                } else {
                    Picasso.with(getActivity()).load(wallpaperObject.getResourceId()).transform(wallpaperObject.getTransformation()).into(target);
                }
            }
        }
    }

    @Subscribe
    public void onWallpaperAppliedEvent(WallpaperEvent.Apply event) {
        boolean aboveN = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N;

        // Returns before tracking, so an apply with no usable activity is not counted.
        if (!AppUtils.isActivitySafe(getActivity())) {
            return;
        }

        // Android N added separate home and lock wallpapers, so only there is the user asked which
        // one to set.
        if (aboveN) {
            wallpaperDialog = new MaterialDialog.Builder(getActivity()).customView(R.layout.wallpaper_custom_dialog, false).build();
            wallpaperDialog.findViewById(R.id.ll_home).setOnClickListener(dialogListener);
            wallpaperDialog.findViewById(R.id.ll_lock).setOnClickListener(dialogListener);
            wallpaperDialog.findViewById(R.id.ll_both).setOnClickListener(dialogListener);
            wallpaperDialog.show();
        } else {
            if (wallpaperProgressBar != null) {
                wallpaperProgressBar.setVisibility(View.VISIBLE);
            }
            // Older versions write straight to the single wallpaper with the BOTH flag.
            new ApplyWallpaperTask(getContext(), BOTH).execute(cropImage.getCroppedImage());
        }

        // Tracked in both branches, when the apply starts rather than when it completes.
        AnalyticsManager.trackEvent("wallpaper_apply");
    }

    @SuppressLint("StringFormatInvalid")
    private void createRecommendedDialog() {
        // The promo needs MainActivity's live wallpaper list; any other host gets no dialog.
        if (!(getActivity() instanceof MainActivity)) {
            return;
        }

        final MainActivity activity = (MainActivity) getActivity();
        if (!AppUtils.isActivitySafe(activity)) {
            return;
        }

        if (!activity.getLiveWallpapers().isEmpty()) {
            // Promotes the first live wallpaper; e.g. with live wallpapers [A, B] the dialog names
            // A.
            mPromotedTheme = activity.getLiveWallpapers().get(0);
        }

        if (mPromotedTheme == null) {
            return;
        }

        recommendedDialog = new MaterialDialog.Builder(activity).customView(R.layout.cross_promo_dialog, false).build();

        TextView crossTitleTextView = (TextView) recommendedDialog.findViewById(R.id.tv_promo);
        crossTitleTextView.setText(getString(R.string.cross_promo_title, mPromotedTheme.getThemeName()));

        AppCompatImageView closeImageView = (AppCompatImageView) recommendedDialog.findViewById(R.id.iv_promo_close);
        closeImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                recommendedDialog.dismiss();
            }
        });

        AppCompatImageView previewImageView = (AppCompatImageView) recommendedDialog.findViewById(R.id.iv_promo_preview);
        Picasso.with(getContext()).load(mPromotedTheme.getPreviewImage()).into(previewImageView);

        // Installation is checked once here; the button text and the click action both follow this
        // value even if the app is installed or removed later.
        final boolean isInstalled = AppUtils.isPackageInstalledAndEnabled(activity, mPromotedTheme.getPackageName());
        if (isInstalled) {
            TextView textView = (TextView) recommendedDialog.findViewById(R.id.tv_download);
            textView.setText(getString(R.string.cross_promo_button_open));
            textView.setPadding(0, 24, 0, 24);
            recommendedDialog.findViewById(R.id.google_play_icon).setVisibility(View.GONE);
        }

        recommendedDialog.findViewById(R.id.ll_download).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                recommendedDialog.dismiss();

                if (isInstalled) {
                    // Opens the installed app in a new task; a null launch intent, which a package
                    // without a launcher activity yields, does nothing.
                    Intent launchIntent = activity.getPackageManager().getLaunchIntentForPackage(mPromotedTheme.getPackageName());
                    if (launchIntent != null) {
                        try {
                            launchIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(launchIntent);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                } else {
                    // Tries the store app's URI first; if no activity handles it, falls back to
                    // the web store page, started only when something resolves it.
                    final Uri uri = AppUtils.parseMarketUriFromTheme(mPromotedTheme);
                    try {
                        startActivity(new Intent(Intent.ACTION_VIEW, uri));
                    } catch (ActivityNotFoundException e) {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id="
                                + mPromotedTheme.getPackageName()));
                        if (intent.resolveActivity(activity.getPackageManager()) != null) {
                            startActivity(intent);
                        }
                    }
                }
            }
        });
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Registered here so apply and change events reach the fragment; unregistered in onDetach.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDetach() {
        // Dismissed here so the dialog does not outlive its host.
        if (recommendedDialog != null && recommendedDialog.isShowing()) {
            recommendedDialog.dismiss();
        }
        super.onDetach();
        EventBus.getDefault().unregister(this);
        // Removes the receiver so no snackbar appears after the fragment leaves.
        unregisterWallpaperReceiver();
    }

    private void registerWallpaperReceiver() {
        IntentFilter wallpaperChangedIntentFilter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
        getActivity().registerReceiver(wallpaperChangedReceiver, wallpaperChangedIntentFilter);
    }

    private void unregisterWallpaperReceiver() {
        // unregisterReceiver throws IllegalArgumentException for a receiver that is not
        // registered, e.g. on a second call; catching it makes repeated calls harmless.
        if (wallpaperChangedReceiver != null) {
            try {
                getActivity().unregisterReceiver(wallpaperChangedReceiver);
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public String getAnalyticsTitle() {
        return ANALYTICS_TITLE;
    }

    /**
     * Writes the bitmap with WallpaperManager off the UI thread; it is static and holds the
     * context only weakly, so it keeps no reference to the fragment.
     */
    private static class ApplyWallpaperTask extends AsyncTask<Bitmap, Void, Void> {
        private int flag;
        private WeakReference<Context> contextWeakReference;

        ApplyWallpaperTask(Context context, int flag) {
            this.flag = flag;
            this.contextWeakReference = new WeakReference<>(context);
        }

        @Override
        protected Void doInBackground(Bitmap... bitmaps) {
            try {
                switch (flag) {
                    case BOTH:
                        WallpaperManager.getInstance(contextWeakReference.get()).setBitmap(bitmaps[0]);
                        break;
                    case HOME:
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            // A null crop hint uses the whole bitmap and true allows backup;
                            // FLAG_SYSTEM sets the home screen only.
                            WallpaperManager.getInstance(contextWeakReference.get()).setBitmap(bitmaps[0], null, true, WallpaperManager.FLAG_SYSTEM);
                        }
                        break;
                    case LOCK:
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            // FLAG_LOCK sets the lock screen only.
                            WallpaperManager.getInstance(contextWeakReference.get()).setBitmap(bitmaps[0], null, true, WallpaperManager.FLAG_LOCK);
                        }
                        break;
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            return null;
        }
    }
}
