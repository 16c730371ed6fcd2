package com.app.wallpaperpack.widgets;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * The wizard's pager, with the neighbours of the current page for the back and next buttons.
 */
public class FragmentsViewPager extends ViewPager {

    public FragmentsViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public int getPreviousItem() {
        return getCurrentItem() - 1;
    }

    public int getNextItem() {
        return getCurrentItem() + 1;
    }
}
