/*
 * Small stand-in for the bottom bar library's OnTabSelectListener, written for this
 * project from how the app calls it, since no registry here serves the library.
 */
package com.roughike.bottombar;

import android.support.annotation.IdRes;

/** Told the view id of the tab that became selected. */
public interface OnTabSelectListener {
    void onTabSelected(@IdRes int tabId);
}
