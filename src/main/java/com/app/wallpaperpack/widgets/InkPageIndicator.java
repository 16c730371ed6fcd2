/*
 * Draws one dot per page of a pager and repaints when a page is selected. setViewPager moves the
 * listener to the new pager and requests layout, because the measured width depends on the page
 * count. onMeasure and onDraw both read the count through getPageCount, which is 0 until a pager
 * with an adapter is set.
 */
package com.app.wallpaperpack.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

/**
 * Simple page indicator that draws one dot per page of a {@link ViewPager},
 * highlighting the dot of the currently selected page.
 */
public class InkPageIndicator extends View {

    private static final int SELECTED_COLOR = 0xFFFFFFFF;
    private static final int UNSELECTED_COLOR = 0x80FFFFFF;

    private final Paint selectedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint unselectedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float dotSize;
    private final float dotGap;
    private ViewPager viewPager;

    /**
     * Only selection triggers a redraw; scroll offsets are ignored, so the highlight jumps rather
     * than slides.
     */
    private final ViewPager.OnPageChangeListener pageChangeListener =
            new ViewPager.SimpleOnPageChangeListener() {
                @Override
                public void onPageSelected(int position) {
                    invalidate();
                }
            };

    public InkPageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = context.getResources().getDisplayMetrics().density;
        dotSize = 8 * density;
        dotGap = 8 * density;
        selectedPaint.setColor(SELECTED_COLOR);
        unselectedPaint.setColor(UNSELECTED_COLOR);
    }

    public void setViewPager(ViewPager viewPager) {
        // Detaching from the old pager stops it from invalidating this view after a switch.
        if (this.viewPager != null) {
            this.viewPager.removeOnPageChangeListener(pageChangeListener);
        }
        this.viewPager = viewPager;
        viewPager.addOnPageChangeListener(pageChangeListener);
        requestLayout();
        invalidate();
    }

    private int getPageCount() {
        if (viewPager == null || viewPager.getAdapter() == null) {
            return 0;
        }
        return viewPager.getAdapter().getCount();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int count = getPageCount();
        // Width is count dots plus count-1 gaps. With density 2, three pages give 3*16 + 2*16 = 80
        // px plus padding. With zero pages, the max leaves padding alone.
        int desiredWidth = (int) Math.ceil(count * dotSize + Math.max(0, count - 1) * dotGap)
                + getPaddingLeft() + getPaddingRight();
        int desiredHeight = (int) Math.ceil(dotSize) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(desiredWidth, widthMeasureSpec),
                resolveSize(desiredHeight, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int count = getPageCount();
        if (count == 0) {
            return;
        }
        float contentWidth = getWidth() - getPaddingLeft() - getPaddingRight();
        float contentHeight = getHeight() - getPaddingTop() - getPaddingBottom();
        float totalWidth = count * dotSize + (count - 1) * dotGap;
        // startX is the first dot's centre in a row centred within the padding. With the 80 px row
        // in 100 px of content, that is paddingLeft + 10 + 8, so the centres fall at 18, 50 and 82
        // past the padding.
        float startX = getPaddingLeft() + (contentWidth - totalWidth) / 2f + dotSize / 2f;
        float centerY = getPaddingTop() + contentHeight / 2f;
        float radius = dotSize / 2f;
        // A count above 0 means viewPager is set, so there is a pager to read here.
        int current = viewPager.getCurrentItem();
        for (int i = 0; i < count; i++) {
            float cx = startX + i * (dotSize + dotGap);
            canvas.drawCircle(cx, centerY, radius, i == current ? selectedPaint : unselectedPaint);
        }
    }
}
