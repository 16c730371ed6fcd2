/*
 * Small stand-in for the bottom bar library's BottomBar, written for this
 * project from how the app calls it, since no registry here serves the library.
 */
package com.roughike.bottombar;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

/** A horizontal row of tabs; the tabs are the child views from the layout XML. */
public class BottomBar extends LinearLayout {

    private OnTabSelectListener listener;
    private int selectedPosition;

    public BottomBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        for (int i = 0; i < getChildCount(); i++) {
            final int position = i;
            getChildAt(i).setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectTabAtPosition(position);
                }
            });
        }
        selectTabAtPosition(selectedPosition);
    }

    /** Marks the child at this index selected, the others not, and tells the listener. */
    public void selectTabAtPosition(int position) {
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setSelected(i == position);
        }
        selectedPosition = position;
        notifyListener();
    }

    /** Stores the listener and at once reports the currently selected tab to it. */
    public void setOnTabSelectListener(OnTabSelectListener listener) {
        this.listener = listener;
        notifyListener();
    }

    private void notifyListener() {
        if (listener != null) {
            listener.onTabSelected(getChildAt(selectedPosition).getId());
        }
    }
}
