/*
 * Supplies a view pager with a growing list of titled analytics fragments. Pages are appended
 * through addItem, which refreshes the pager, and the titles, counts and last-slide checks all
 * read the same list.
 */
package com.app.wallpaperpack.adapters;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.view.ViewGroup;

import com.app.wallpaperpack.fragments.AnalyticsFragment;

import java.util.ArrayList;

public class FragmentsAdapter extends FragmentStatePagerAdapter {

    private ArrayList<AnalyticsFragment> fragments;

    public FragmentsAdapter(FragmentManager fm) {
        super(fm);
        fragments = new ArrayList<>();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return fragments.get(position).getAnalyticsTitle();
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // The superclass can return a fragment it restored from saved state instead of the one
        // from getItem; storing that instance back keeps the list pointing at the fragment
        // actually on screen.
        AnalyticsFragment fragment = (AnalyticsFragment) super.instantiateItem(container, position);
        fragments.set(position, fragment);
        return fragment;
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    public void addItem(AnalyticsFragment fragment) {
        fragments.add(getCount(), fragment);
        notifyDataSetChanged();
    }

    /**
     * Returns -1 while no page has been added.
     */
    public int getLastItemPosition() {
        return getCount() - 1;
    }

    /**
     * True only for the final index, so with an empty list no position matches.
     */
    public boolean isLastSlide(int position) {
        return position == getCount() - 1;
    }

}
