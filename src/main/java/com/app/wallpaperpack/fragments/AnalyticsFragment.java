/*
 * Base for screens that report an analytics title and need to know whether the host marks the
 * device as large.
 */
package com.app.wallpaperpack.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;

import com.app.wallpaperpack.MainActivity;

public abstract class AnalyticsFragment extends Fragment {

    protected boolean isLargeDevice;

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Stays false under any host other than MainActivity.
        isLargeDevice = getActivity() instanceof MainActivity && ((MainActivity) getActivity()).isLargeDevice();
    }

    public abstract String getAnalyticsTitle();
}
