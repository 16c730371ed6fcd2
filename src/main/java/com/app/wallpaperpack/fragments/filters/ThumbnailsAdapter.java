/*
 * Binds each ThumbnailItem to a row that shows its label and a centre-cropped Picasso load of the
 * current wallpaper's preview, then sends that item's filter to the callback when the thumbnail is
 * tapped. The image comes from WlpManager at bind time, not from the constructor's wallpaper. So
 * calling notifyDataSetChanged after the current wallpaper changes redraws every thumbnail with
 * the new one.
 */
package com.app.wallpaperpack.fragments.filters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.app.wallpaperpack.R;
import com.app.wallpaperpack.data.Wallpaper;
import com.app.wallpaperpack.data.WlpManager;
import com.squareup.picasso.Picasso;

import java.util.List;

/**
 * The strip of filter thumbnails: a small preview of the wallpaper with the filter's label under
 * it. A tap calls back with that item's filter.
 */
public class ThumbnailsAdapter extends RecyclerView.Adapter<ThumbnailsAdapter.ThumbnailHolder> {

    private Context context;
    private List<ThumbnailItem> thumbnails;
    private ThumbnailCallback thumbnailCallback;
    /**
     * Replaced by WlpManager's current wallpaper on every bind; the constructor's value lasts only
     * until the first bind.
     */
    private Wallpaper wallpaper;

    static class ThumbnailHolder extends RecyclerView.ViewHolder {
        ImageView thumbnail;
        TextView title;

        ThumbnailHolder(View itemView) {
            super(itemView);
            thumbnail = (ImageView) itemView.findViewById(R.id.iv_thumbnail);
            title = (TextView) itemView.findViewById(R.id.tv_thumbnail_title);
        }
    }

    public ThumbnailsAdapter(Context context, List<ThumbnailItem> thumbnails, ThumbnailCallback thumbnailCallback, Wallpaper wallpaper) {
        this.context = context;
        this.thumbnails = thumbnails;
        this.thumbnailCallback = thumbnailCallback;
        this.wallpaper = wallpaper;
    }

    @Override
    public ThumbnailHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflating with the parent but attachToRoot false gives the row the RecyclerView's layout
        // params without adding it to the parent here.
        return new ThumbnailHolder(LayoutInflater.from(context).inflate(R.layout.thumbnail_item, parent, false));
    }

    @Override
    public void onBindViewHolder(ThumbnailHolder holder, int position) {
        final ThumbnailItem item = thumbnails.get(position);
        holder.title.setText(item.name);

        // Rebinding after a selection (notifyDataSetChanged) shows the newly current wallpaper.
        wallpaper = WlpManager.getInstance().getCurrentWallpaper();
        // The low preview URL wins. A wallpaper without one falls back to its drawable resource,
        // and with neither (resource id 0) nothing is loaded.
        if (wallpaper.getLowPreview() != null) {
            Picasso.with(context).load(wallpaper.getLowPreview()).fit().centerCrop().into(holder.thumbnail);
        } else if (wallpaper.getResourceId() != 0) {
            Picasso.with(context).load(wallpaper.getResourceId()).fit().centerCrop().into(holder.thumbnail);
        }

        // The listener is set again on every bind, so a recycled holder reports the filter of the
        // item it now shows.
        holder.thumbnail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                thumbnailCallback.onThumbnailClick(item.filter);
            }
        });
    }

    @Override
    public int getItemCount() {
        return thumbnails.size();
    }
}
