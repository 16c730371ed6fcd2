/*
 * Shows the activity's static and live wallpapers in one two-column grid. The list is built in
 * onActivityCreated as the static wallpapers, then a LiveWallpaper flagged as header, then the
 * live wallpapers, and is handed to WallpapersAdapter with the large-device flag. A span lookup
 * makes the header fill both columns.
 */
package com.app.wallpaperpack.fragments;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.app.wallpaperpack.MainActivity;
import com.app.wallpaperpack.R;
import com.app.wallpaperpack.adapters.WallpapersAdapter;
import com.app.wallpaperpack.data.LiveWallpaper;
import com.app.wallpaperpack.utils.AppUtils;

import java.util.ArrayList;
import java.util.List;

public class ChooseFragment extends AnalyticsFragment {

    public static final String ANALYTICS_TITLE = "wallpapers_choose_screen";

    private View rootView;

    public ChooseFragment() {
        // Required empty public constructor
    }

    public static ChooseFragment newInstance() {
        return new ChooseFragment();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_choose, container, false);
        return rootView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        final MainActivity activity = (MainActivity) getActivity();
        // Without a usable activity the grid is left with no layout manager or adapter.
        if (!AppUtils.isActivitySafe(activity)) {
            return;
        }

        RecyclerView wallpapersRecyclerView = (RecyclerView) rootView.findViewById(R.id.rv_wallpapers_list);
        wallpapersRecyclerView.setHasFixedSize(true);
        GridLayoutManager gridLayoutManager = new GridLayoutManager(getActivity(), 2);
        wallpapersRecyclerView.setLayoutManager(gridLayoutManager);

        // Copied into one list so the adapter sees a single sequence; the header sits at index
        // getWallpapers().size(), e.g. index 4 after four static wallpapers.
        List<Object> wallpapers = new ArrayList<>();
        wallpapers.addAll(activity.getWallpapers());
        LiveWallpaper headerObject = new LiveWallpaper();
        headerObject.setHeader(true);
        wallpapers.add(headerObject);
        wallpapers.addAll(activity.getLiveWallpapers());

        if (!wallpapers.isEmpty()) {
            wallpapersRecyclerView.setAdapter(new WallpapersAdapter(wallpapers, activity.isLargeDevice()));
        }

        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // Reads the activity list size on each layout pass, so it lands on the header only
                // while that list matches the copy made above; e.g. with four static wallpapers,
                // position 4 spans 2 columns and every other position spans 1.
                return position == activity.getWallpapers().size() ? 2 : 1;
            }
        });
    }

    @Override
    public String getAnalyticsTitle() {
        return ANALYTICS_TITLE;
    }
}
