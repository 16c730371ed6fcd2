/*
 * Shows a mixed list of static wallpapers and live-wallpaper entries in a RecyclerView, and picks
 * a holder type for each item from its class and its header flag. Tapping a static wallpaper
 * toggles a single selection tracked in lastCheckedPosition. It also stores the choice in
 * WlpManager, posts a selection event on the EventBus and logs an analytics event. Tapping a live
 * wallpaper launches its app when that app is installed, and otherwise opens a store page for it.
 */
package com.app.wallpaperpack.adapters;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.app.wallpaperpack.R;
import com.app.wallpaperpack.data.AnalyticsManager;
import com.app.wallpaperpack.data.LiveWallpaper;
import com.app.wallpaperpack.data.Wallpaper;
import com.app.wallpaperpack.data.WallpaperEvent;
import com.app.wallpaperpack.data.WlpManager;
import com.app.wallpaperpack.utils.AppUtils;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class WallpapersAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * View-type codes are returned by getItemViewType and switched on in onCreateViewHolder, so
     * the two must stay in step or creating a holder throws.
     */
    private static final int WALLPAPER_VIEW = 101;
    private static final int LIVE_WALLPAPER_VIEW = 102;
    private static final int LIVE_WALLPAPER_VIEW_HEADER = 103;

    /**
     * Adapter position of the checked wallpaper, or -1 when none is checked; binding shows the
     * check overlay only at this position.
     */
    private int lastCheckedPosition = -1;
    private List<Object> wallpapersList;
    private boolean isLargeDevice;
    /**
     * Captured in onCreateViewHolder so the click handler can look up the previously checked
     * holder and hide its overlay.
     */
    private RecyclerView mRecyclerInstance;

    static class WallpaperHolder extends RecyclerView.ViewHolder {
        ImageView mPreview;
        FrameLayout checkLayout;

        WallpaperHolder(View itemView) {
            super(itemView);
            mPreview = (ImageView) itemView.findViewById(R.id.iv_thumbnail);
            checkLayout = (FrameLayout) itemView.findViewById(R.id.fl_select);

            // The thumbnail height is width / 1.5 / 2, a third of the screen width: a
            // 1080-pixel-wide screen gives 720, then 360 pixels. Minimum, maximum and layout
            // height are all pinned to that value, so every row has the same height whatever image
            // is fitted into it.
            int height = (int) (mPreview.getContext().getResources().getDisplayMetrics().widthPixels / 1.5);
            mPreview.setMinimumHeight(height / 2);
            mPreview.setMaxHeight(height / 2);
            mPreview.setAdjustViewBounds(false);
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) mPreview.getLayoutParams();
            params.height = height / 2;
            mPreview.setLayoutParams(params);
        }
    }

    static class LiveWallpaperHolder extends RecyclerView.ViewHolder {
        ImageView mPreview;
        AppCompatImageView mGooglePlayIcon;

        LiveWallpaperHolder(View itemView) {
            super(itemView);
            mGooglePlayIcon = (AppCompatImageView) itemView.findViewById(R.id.google_play_icon);
            mPreview = (ImageView) itemView.findViewById(R.id.iv_thumbnail);

            // Uses the same fixed sizing as WallpaperHolder, so live and static thumbnails line up
            // in the grid.
            int height = (int) (mPreview.getContext().getResources().getDisplayMetrics().widthPixels / 1.5);
            mPreview.setMinimumHeight(height / 2);
            mPreview.setMaxHeight(height / 2);
            mPreview.setAdjustViewBounds(false);
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) mPreview.getLayoutParams();
            params.height = height / 2;
            mPreview.setLayoutParams(params);
        }
    }

    /**
     * Header rows carry no bound data, and onBindViewHolder leaves them untouched.
     */
    static class LiveWallpaperHeaderHolder extends RecyclerView.ViewHolder {
        public LiveWallpaperHeaderHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * The list is held by reference and may mix Wallpaper and LiveWallpaper objects; a null list
     * yields zero items.
     */
    public WallpapersAdapter(List<Object> wallpapersList, boolean isLargeDevice) {
        this.wallpapersList = wallpapersList;
        this.isLargeDevice = isLargeDevice;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder;
        // The parent handed to this method is the RecyclerView itself, so the cast holds, and the
        // reference is refreshed on every holder creation.
        mRecyclerInstance = (RecyclerView) parent;
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());

        switch (viewType) {
            case WALLPAPER_VIEW:
                viewHolder = new WallpaperHolder(inflater.inflate(R.layout.wallpaper_item, parent, false));
                break;
            case LIVE_WALLPAPER_VIEW:
                viewHolder = new LiveWallpaperHolder(inflater.inflate(R.layout.live_wallpaper_item, parent, false));
                break;
            case LIVE_WALLPAPER_VIEW_HEADER:
                viewHolder = new LiveWallpaperHeaderHolder(inflater.inflate(R.layout.live_wallpaper_item_header, parent, false));
                break;
            default:
                // Reached only if getItemViewType returns a code not handled above.
                throw new IllegalStateException("Wrong view type");
        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final Context context = holder.itemView.getContext();

        if (holder instanceof WallpaperHolder) {
            final Wallpaper wallpaper = (Wallpaper) wallpapersList.get(position);
            final WallpaperHolder wallpaperHolder = (WallpaperHolder) holder;
            // The overlay is set both ways because holders are recycled, and a reused view would
            // otherwise keep a stale check mark.
            if (position == lastCheckedPosition) {
                wallpaperHolder.checkLayout.setVisibility(View.VISIBLE);
            } else {
                wallpaperHolder.checkLayout.setVisibility(View.INVISIBLE);
            }

            // The remote low-quality preview takes priority and a bundled drawable id is the
            // fallback; with neither, no image load is started.
            if (wallpaper.getLowPreview() != null) {
                Picasso.with(context).load(wallpaper.getLowPreview()).fit().into(wallpaperHolder.mPreview);
            } else if (wallpaper.getResourceId() != 0) {
                Picasso.with(context).load(wallpaper.getResourceId()).fit().into(wallpaperHolder.mPreview);
            }

            wallpaperHolder.mPreview.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The overlay's visibility serves as the checked state, so tapping a checked
                    // item clears the selection without posting any event.
                    if (wallpaperHolder.checkLayout.getVisibility() == View.VISIBLE) {
                        lastCheckedPosition = -1;
                        wallpaperHolder.checkLayout.setVisibility(View.INVISIBLE);
                    } else {
                        // getAdapterPosition is read at click time rather than using the bound
                        // position, because items may have shifted since binding.
                        WlpManager.getInstance().setCurrentWallpaper((Wallpaper) wallpapersList.get(wallpaperHolder.getAdapterPosition()));
                        EventBus.getDefault().post(new WallpaperEvent.Select());
                        wallpaperHolder.checkLayout.setVisibility(View.VISIBLE);
                        // This returns null when lastCheckedPosition is -1 or that row is
                        // off-screen. An off-screen row picks up the change when it is rebound,
                        // through the position check above.
                        WallpaperHolder previousHolder = (WallpaperHolder) mRecyclerInstance.findViewHolderForAdapterPosition(lastCheckedPosition);
                        if (previousHolder != null) {
                            previousHolder.checkLayout.setVisibility(View.INVISIBLE);
                        }
                        lastCheckedPosition = wallpaperHolder.getAdapterPosition();

                        AnalyticsManager.trackEvent("wallpaper_choose " + ((Wallpaper) wallpapersList.get(wallpaperHolder.getAdapterPosition())).getLowPreview());
                    }
                }
            });
        } else if (holder instanceof LiveWallpaperHolder) {
            final LiveWallpaperHolder liveWallpaperHolder = (LiveWallpaperHolder) holder;
            final LiveWallpaper liveWallpaper = (LiveWallpaper) wallpapersList.get(position);
            // The install state is sampled at bind time and captured by the click listener, so it
            // reflects the last bind rather than the moment of the tap.
            final boolean isInstalled = AppUtils.isPackageInstalledAndEnabled(context, liveWallpaper.getPackageName());

            if (isInstalled) {
                liveWallpaperHolder.mGooglePlayIcon.setVisibility(View.GONE);
            } else {
                liveWallpaperHolder.mGooglePlayIcon.setVisibility(View.VISIBLE);
            }

            String previewUrl;
            // Large devices load the full icon and all others load the small icon.
            if (isLargeDevice) {
                previewUrl = liveWallpaper.getIcon();
            } else {
                previewUrl = liveWallpaper.getSmallIcon();
            }

            // A null or empty URL skips loading entirely.
            if (!TextUtils.isEmpty(previewUrl)) {
                Picasso.with(context).load(previewUrl).fit().into(liveWallpaperHolder.mPreview, new Callback() {
                    @Override
                    public void onSuccess() {
                        // The badge image is set only after the preview loads, while its
                        // visibility was already decided from the install state.
                        liveWallpaperHolder.mGooglePlayIcon.setImageResource(R.drawable.ic_play_store);
                    }
                    @Override
                    public void onError() {
                    }
                });
            }

            liveWallpaperHolder.mPreview.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (isInstalled) {
                        // The launch intent is null when the package exposes no launchable
                        // activity, in which case the tap does nothing; any failure to start it is
                        // only printed.
                        Intent i = context.getPackageManager().getLaunchIntentForPackage(liveWallpaper.getPackageName());
                        if (i != null) {
                            try {
                                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                context.startActivity(i);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    } else {
                        // First tries the market URI built for this entry. If no app handles it,
                        // the code falls back to a web store page built from the package name and
                        // starts it only when some activity resolves it.
                        Uri uri = AppUtils.parseMarketUriFromTheme(liveWallpaper);
                        try {
                            context.startActivity(new Intent(Intent.ACTION_VIEW, uri));
                        } catch (ActivityNotFoundException ex) {
                            uri = Uri.parse("https://play.google.com/store/apps/details?id=" + liveWallpaper.getPackageName());
                            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                            if (intent.resolveActivity(context.getPackageManager()) != null) {
                                context.startActivity(intent);
                            }
                        }
                    }
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        // A null list is treated as empty.
        return wallpapersList == null ? 0 : wallpapersList.size();
    }

    @Override
    public int getItemViewType(int position) {
        int viewType;
        // Any object that is not a LiveWallpaper is treated as a static wallpaper and is cast to
        // Wallpaper when bound.
        Object object = wallpapersList.get(position);

        if (object instanceof LiveWallpaper) {
            if (((LiveWallpaper) object).isHeader()) {
                viewType = LIVE_WALLPAPER_VIEW_HEADER;
            } else {
                viewType = LIVE_WALLPAPER_VIEW;
            }
        } else {
            viewType = WALLPAPER_VIEW;
        }
        return viewType;
    }

}
