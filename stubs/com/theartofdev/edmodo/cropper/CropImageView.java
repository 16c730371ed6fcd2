/*
 * Small stand-in for the image cropper library's CropImageView, written for this
 * project from how the app calls it, since no registry here serves the library.
 */
package com.theartofdev.edmodo.cropper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

/**
 * Shows a bitmap (FIT_CENTER) with a crop window kept in bitmap pixels.
 * Aspect ratio -1 fixes the window on the whole image; -3 lets the user drag its edges.
 */
public class CropImageView extends ImageView {

    private static final int FULL_CROP = -1;
    private static final int FREE_CROP = -3;
    private static final int NONE = -1, LEFT = 0, TOP = 1, RIGHT = 2, BOTTOM = 3;

    private final Rect window = new Rect();
    private final RectF viewWindow = new RectF();
    private final Paint paint = new Paint();
    private final float touchSlop;
    private Bitmap bitmap;
    private int aspectRatio = FULL_CROP;
    private int dragEdge = NONE;

    public CropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.FIT_CENTER);
        float density = context.getResources().getDisplayMetrics().density;
        touchSlop = 48 * density;
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(2 * density);
        paint.setColor(Color.WHITE);
    }

    /** Shows the bitmap and resets the crop window to the whole image. */
    @Override
    public void setImageBitmap(Bitmap bm) {
        bitmap = bm;
        resetWindow();
        super.setImageBitmap(bm);
    }

    /** Nothing to do: this stand-in has no zoom. */
    public void setAutoZoomEnabled(boolean enabled) {
    }

    /** -1: crop the whole image, window fixed; -3: free crop, edges draggable. */
    public void setAspectRatio(int ratio) {
        aspectRatio = ratio;
        if (ratio == FULL_CROP) {
            resetWindow();
        }
        invalidate();
    }

    /** The part of the last set bitmap inside the crop window, or null when none is set. */
    public Bitmap getCroppedImage() {
        return bitmap == null ? null
                : Bitmap.createBitmap(bitmap, window.left, window.top, window.width(), window.height());
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (aspectRatio != FREE_CROP || bitmap == null) {
            return false;
        }
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) {
            dragEdge = nearestEdge(event.getX(), event.getY());
            return dragEdge != NONE;
        } else if (action == MotionEvent.ACTION_MOVE && dragEdge != NONE) {
            Matrix inverse = new Matrix();
            bitmapToView().invert(inverse);
            float[] p = {event.getX(), event.getY()};
            inverse.mapPoints(p);
            int bx = Math.round(p[0]), by = Math.round(p[1]);
            if (dragEdge == LEFT) {
                window.left = clamp(bx, 0, window.right - 1);
            } else if (dragEdge == RIGHT) {
                window.right = clamp(bx, window.left + 1, bitmap.getWidth());
            } else if (dragEdge == TOP) {
                window.top = clamp(by, 0, window.bottom - 1);
            } else {
                window.bottom = clamp(by, window.top + 1, bitmap.getHeight());
            }
            invalidate();
        } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            dragEdge = NONE;
        }
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (aspectRatio == FREE_CROP && bitmap != null) {
            canvas.drawRect(windowInView(), paint);
        }
    }

    private void resetWindow() {
        window.set(0, 0, bitmap == null ? 0 : bitmap.getWidth(), bitmap == null ? 0 : bitmap.getHeight());
    }

    /** Maps bitmap pixels to view pixels: bitmap to drawable size, image matrix, padding. */
    private Matrix bitmapToView() {
        Matrix m = new Matrix(getImageMatrix());
        m.preScale((float) getDrawable().getIntrinsicWidth() / bitmap.getWidth(),
                (float) getDrawable().getIntrinsicHeight() / bitmap.getHeight());
        m.postTranslate(getPaddingLeft(), getPaddingTop());
        return m;
    }

    private RectF windowInView() {
        viewWindow.set(window);
        bitmapToView().mapRect(viewWindow);
        return viewWindow;
    }

    /** The window edge nearest the touch (view pixels), or NONE when none is within the slop. */
    private int nearestEdge(float x, float y) {
        RectF r = windowInView();
        if (x < r.left - touchSlop || x > r.right + touchSlop || y < r.top - touchSlop || y > r.bottom + touchSlop) {
            return NONE;
        }
        float[] distances = {Math.abs(x - r.left), Math.abs(y - r.top), Math.abs(x - r.right), Math.abs(y - r.bottom)};
        int edge = NONE;
        for (int i = 0; i < distances.length; i++) {
            if (distances[i] <= touchSlop && (edge == NONE || distances[i] < distances[edge])) {
                edge = i;
            }
        }
        return edge;
    }

    private static int clamp(int value, int min, int max) {
        return Math.max(min, Math.min(max, value));
    }
}
