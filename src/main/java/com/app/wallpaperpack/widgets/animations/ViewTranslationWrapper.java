package com.app.wallpaperpack.widgets.animations;

import android.view.View;

/**
 * Moves a view in step with a pager's scroll.
 */
public abstract class ViewTranslationWrapper {

    protected final View view;

    protected ViewTranslationWrapper(View view) {
        this.view = view;
    }

    /**
     * @param positionOffset 0 to 1 as the next page comes in.
     */
    public abstract void enterTranslate(float positionOffset);
}
