/*
 * A custom view that shows one flare group, loads a new group by asset folder, and forwards
 * touches to the group. The group is sized to the view and given a starting touch point at the
 * first draw after it is set, because the view's size is known there. renderToBitmap draws the
 * current group into a new bitmap of the view's size.
 */
package com.media.soltara.slideshow.ui.editimage.custom.flares;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class FlareView extends View {
    /**
     * Reset to false whenever a new group is set, so the next onDraw sizes that group.
     */
    private boolean initialized;
    private FlareLoader loader;
    private FlareController flareGroup;
    private SizeChangedListener sizeChangedListener;

    public interface SizeChangedListener {
        void onViewSizeChanged(int w, int h, int oldw, int oldh);
    }

    public FlareView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.loader = new FlareLoader();
        this.initialized = false;
        // The view starts with a default set, so it shows a flare as soon as it is laid out.
        setFlareGroup("flares/flares_2/");
    }

    public Bitmap renderToBitmap() {
        // ARGB_4444 uses two bytes per pixel. A view with zero width or height makes createBitmap
        // throw IllegalArgumentException.
        Bitmap bitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_4444);
        if (!(bitmap == null || bitmap.isRecycled())) {
            Canvas canvas = new Canvas(bitmap);
            if (this.flareGroup != null) {
                this.flareGroup.draw(canvas);
            }
        }
        return bitmap;
    }

    public SizeChangedListener getSizeChangedListener() {
        return this.sizeChangedListener;
    }

    public void recycle() {
        if (this.flareGroup != null) {
            this.flareGroup.reset();
        }
    }

    @Override
    public void onDraw(Canvas canvas) {
        if (!this.initialized && this.flareGroup != null) {
            this.flareGroup.setSize(getWidth(), getHeight());
            // This puts the head flare in a fixed starting spot near the top-left corner until the
            // first touch moves it.
            this.flareGroup.setTouchPoint(100.0f, 100.0f);
            this.initialized = true;
        }
        if (this.flareGroup != null) {
            this.flareGroup.draw(canvas);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        if (this.sizeChangedListener != null) {
            this.sizeChangedListener.onViewSizeChanged(w, h, oldw, oldh);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (this.flareGroup != null) {
            this.flareGroup.handleTouch(event);
        }
        invalidate();
        // Returning true consumes every event, including ACTION_DOWN, so this view gets the rest
        // of the gesture.
        return true;
    }

    public void setFlareGroup(String basePath) {
        // The old group is reset before it is replaced. If the new load fails, flareGroup becomes
        // null and the view draws nothing.
        recycle();
        this.flareGroup = this.loader.loadFlares(getContext(), basePath);
        this.initialized = false;
        invalidate();
    }

    public void setGroupAlpha(int intensity) {
        if (this.flareGroup != null) {
            // LineFlareGroup reads intensity as a percentage of each head flare's base alpha.
            this.flareGroup.setIntensity(intensity);
        }
        invalidate();
    }

    public void setSizeChangedListener(SizeChangedListener sizeChangedListener) {
        this.sizeChangedListener = sizeChangedListener;
    }
}
