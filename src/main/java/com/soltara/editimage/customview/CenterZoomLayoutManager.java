/*
 * LinearLayoutManager that rescales the visible children after each scroll by how far each child's
 * centre lies from the centre of the RecyclerView. Scale is 1 at the centre and falls linearly to
 * 0.85 at 90% of half the view's size, staying at 0.85 beyond that. Vertical lists scale children
 * on both axes, horizontal lists only on Y, and scrolling along the other axis reports 0 pixels
 * consumed. Scale is updated only inside these scroll callbacks.
 */
package com.soltara.editimage.customview;

import android.content.Context;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public class CenterZoomLayoutManager extends LinearLayoutManager {
    private final float scaleDelta = 0.15f;//how much the children scale down linearly up to falloffRatio from center
    private final float falloffRatio = 0.9f;//fraction of half the RecyclerView beyond which children cease to scale down

    public CenterZoomLayoutManager(Context context) {
        super(context);
    }

    public CenterZoomLayoutManager(Context context, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
    }

    private float linearFalloff(float position, float start, float end, float startValue, float endValue) {
        // Linear interpolation: position = start gives startValue, position = end gives endValue.
        // With values 1 and 0.85 over 0..450, a position of 225 gives 0.925.
        return startValue + (endValue - startValue) * (position - start) / (end - start);
    }

    @Override
    public int scrollVerticallyBy(int dy, RecyclerView.Recycler recycler,
                      RecyclerView.State state) {
        if (getOrientation() == RecyclerView.VERTICAL) {
            // Scroll first, so the scaling uses the children's new positions.
            int scrolled = super.scrollVerticallyBy(dy, recycler, state);

            float mid = getHeight() / 2.0F;
            float start = 0f;
            float end = mid * falloffRatio;

            for (int i = 0; i < getChildCount(); i++) {
                View child = getChildAt(i);
                float childMid = (getDecoratedBottom(child) + getDecoratedTop(child)) / 2.0F;
                // The distance is clamped to end, which keeps the scale from dropping below 0.85.
                // For a height of 1000 (mid 500, end 450), a child centred at 275 gets d 225 and
                // scale 0.925, and a child centred at 0 gets d 450 and scale 0.85.
                float d = Math.min(end, Math.abs(mid - childMid));
                float scale = linearFalloff(d, start, end, 1f, 1f - scaleDelta);
                child.setScaleX(scale);
                child.setScaleY(scale);
            }
            return scrolled;
        }
        // Reports no movement consumed when the list is horizontal.
        return 0;
    }

    @Override
    public int scrollHorizontallyBy(int dx, RecyclerView.Recycler recycler,
                      RecyclerView.State state) {
        if (getOrientation() == RecyclerView.HORIZONTAL) {
            int scrolled = super.scrollHorizontallyBy(dx, recycler, state);

            float mid = getWidth() / 2.0F;
            float start = 0f;
            float end = mid * falloffRatio;

            for (int i = 0; i < getChildCount(); i++) {
                View child = getChildAt(i);
                float childMid = (getDecoratedRight(child) + getDecoratedLeft(child)) / 2.0F;
                float d = Math.min(end, Math.abs(mid - childMid));
                float scale = linearFalloff(d, start, end, 1f, 1f - scaleDelta);
                // Only the vertical scale changes here, so in a horizontal list the width of each
                // child keeps its layout size.
                child.setScaleY(scale);
            }
            return scrolled;
        }
        return 0;
    }
}
