package com.app.wallpaperpack.widgets.animations.wrappers;

import android.view.View;

import com.app.wallpaperpack.widgets.animations.ViewTranslationWrapper;

/**
 * Slides the back button in from the left with the second page: a screen width out of sight at
 * offset 0, in place at 1.
 */
public class BackButtonTranslationWrapper extends ViewTranslationWrapper {

    public BackButtonTranslationWrapper(View view) {
        super(view);
    }

    @Override
    public void enterTranslate(float positionOffset) {
        int screenWidth = view.getResources().getDisplayMetrics().widthPixels;
        view.setTranslationX(-screenWidth * (1f - positionOffset));
    }
}
