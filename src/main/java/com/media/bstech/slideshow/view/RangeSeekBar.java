/*
 * Keeps the selection as two fractions of the absolute range and converts them to values when
 * read, to screen x when drawn, and back from touch x while dragging. A touch picks the nearer
 * thumb, which follows the finger but cannot pass the other one; the listener hears the release,
 * and each move too after setNotifyWhileDragging(true). setRangeValues must come before selected
 * values are read or set, and touches are ignored until it does.
 */
package com.media.bstech.slideshow.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A bar with two thumbs that pick a range between an absolute minimum and maximum, in the number
 * type of those values (Integer seconds for stickers, Integer milliseconds for music).
 */
public class RangeSeekBar<T extends Number> extends View {
    private static final int THUMB_NONE = 0;
    private static final int THUMB_MIN = 1;
    private static final int THUMB_MAX = 2;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * 12 dp in pixels; also the track's inset at each end and half the reach of a touch.
     */
    private final float thumbRadius;
    private T absoluteMin;
    private T absoluteMax;
    // Selected values as fractions of the range, 0..1.
    private double normalizedMin = 0d;
    private double normalizedMax = 1d;
    /**
     * Which thumb the current gesture moves; THUMB_NONE between gestures.
     */
    private int pressedThumb = THUMB_NONE;
    private boolean notifyWhileDragging = false;
    private OnRangeSeekBarChangeListener<T> listener;

    public RangeSeekBar(Context context) {
        this(context, null);
    }

    public RangeSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        thumbRadius = 12 * getResources().getDisplayMetrics().density;
        setFocusable(true);
    }

    public interface OnRangeSeekBarChangeListener<T extends Number> {
        void onRangeSeekBarValuesChanged(RangeSeekBar<T> bar, T minValue, T maxValue);
    }

    public void setOnRangeSeekBarChangeListener(OnRangeSeekBarChangeListener<T> listener) {
        this.listener = listener;
    }

    /**
     * With true, the listener hears every move of a thumb; otherwise only its release.
     */
    public void setNotifyWhileDragging(boolean notifyWhileDragging) {
        this.notifyWhileDragging = notifyWhileDragging;
    }

    /**
     * Sets the absolute range; the selection goes back to the whole range.
     */
    public void setRangeValues(T min, T max) {
        absoluteMin = min;
        absoluteMax = max;
        normalizedMin = 0d;
        normalizedMax = 1d;
        invalidate();
    }

    public T getSelectedMinValue() {
        return toValue(normalizedMin);
    }

    public T getSelectedMaxValue() {
        return toValue(normalizedMax);
    }

    public void setSelectedMinValue(T value) {
        // Clamped between 0 and the max thumb. Example: range 0 to 30 with max at 20 (0.667);
        // setting 25 (0.833) gives 0.667, so both thumbs meet at 20.
        normalizedMin = Math.max(0d, Math.min(normalizedMax, toNormalized(value)));
        invalidate();
    }

    public void setSelectedMaxValue(T value) {
        // Clamped between the min thumb and 1, so a value above absoluteMax ends at the top.
        normalizedMax = Math.min(1d, Math.max(normalizedMin, toNormalized(value)));
        invalidate();
    }

    private double toNormalized(T value) {
        double span = absoluteMax.doubleValue() - absoluteMin.doubleValue();
        // An empty or reversed range maps every value to 0 instead of dividing by zero or
        // flipping.
        if (span <= 0) return 0d;
        return (value.doubleValue() - absoluteMin.doubleValue()) / span;
    }

    @SuppressWarnings("unchecked")
    private T toValue(double normalized) {
        double v = absoluteMin.doubleValue() + normalized * (absoluteMax.doubleValue() - absoluteMin.doubleValue());
        // Integer and Long results are rounded, not truncated. Example: range 0 to 30 at 0.51
        // gives 15.3, so 15. Any other Number type comes back as a Double.
        if (absoluteMin instanceof Integer) return (T) Integer.valueOf((int) Math.round(v));
        if (absoluteMin instanceof Long) return (T) Long.valueOf(Math.round(v));
        if (absoluteMin instanceof Float) return (T) Float.valueOf((float) v);
        return (T) Double.valueOf(v);
    }

    private float toScreenX(double normalized) {
        // Inset by one thumb radius at each end so a thumb at 0 or 1 is drawn whole. Example:
        // width 300 px, radius 24 px: 0.5 maps to 24 + 0.5 × 252 = 150.
        return (float) (thumbRadius + normalized * (getWidth() - 2 * thumbRadius));
    }

    private double toNormalizedX(float x) {
        float width = getWidth() - 2 * thumbRadius;
        if (width <= 0) return 0d;
        // Touches beyond the track's ends clamp to 0 or 1.
        return Math.max(0d, Math.min(1d, (x - thumbRadius) / width));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Tall enough for a thumb's diameter plus vertical padding; the width follows the parent's
        // measure spec.
        int height = (int) (thumbRadius * 2 + getPaddingTop() + getPaddingBottom());
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float y = getHeight() / 2f;
        // One stroke width for both segments: the full track in grey, then the selected part drawn
        // over it.
        paint.setStrokeWidth(thumbRadius / 3);
        paint.setColor(Color.LTGRAY);
        canvas.drawLine(thumbRadius, y, getWidth() - thumbRadius, y, paint);
        paint.setColor(0xFF3D5AFE);
        canvas.drawLine(toScreenX(normalizedMin), y, toScreenX(normalizedMax), y, paint);
        // A pressed thumb is drawn in a highlight colour.
        paint.setColor(pressedThumb == THUMB_MIN ? 0xFFFF4081 : 0xFF1A237E);
        canvas.drawCircle(toScreenX(normalizedMin), y, thumbRadius, paint);
        paint.setColor(pressedThumb == THUMB_MAX ? 0xFFFF4081 : 0xFF1A237E);
        canvas.drawCircle(toScreenX(normalizedMax), y, thumbRadius, paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Before setRangeValues there are no values to map, so touches pass through.
        if (!isEnabled() || absoluteMin == null) return false;
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // The thumb nearer to the touch is taken; the max thumb when both are as near, so
                // a range shrunk to its start can still be opened.
                float dMin = Math.abs(event.getX() - toScreenX(normalizedMin));
                float dMax = Math.abs(event.getX() - toScreenX(normalizedMax));
                // A touch more than two radii from both thumbs is not taken, so the parent can
                // handle it.
                if (Math.min(dMin, dMax) > thumbRadius * 2) return false;
                pressedThumb = dMin < dMax ? THUMB_MIN : THUMB_MAX;
                // Keeps a scrolling parent from taking over the drag.
                if (getParent() != null) getParent().requestDisallowInterceptTouchEvent(true);
                trackTouch(event);
                return true;
            case MotionEvent.ACTION_MOVE:
                if (pressedThumb == THUMB_NONE) return false;
                trackTouch(event);
                if (notifyWhileDragging) notifyChange();
                return true;
            case MotionEvent.ACTION_UP:
                if (pressedThumb == THUMB_NONE) return false;
                trackTouch(event);
                pressedThumb = THUMB_NONE;
                invalidate();
                // The release always notifies, even when notifyWhileDragging already reported the
                // same values.
                notifyChange();
                return true;
            case MotionEvent.ACTION_CANCEL:
                // A cancelled gesture leaves the thumb where it was dragged but sends no
                // notification.
                pressedThumb = THUMB_NONE;
                invalidate();
                return true;
        }
        return false;
    }

    private void trackTouch(MotionEvent event) {
        double value = toNormalizedX(event.getX());
        // A thumb stops at the other one, so min never exceeds max.
        if (pressedThumb == THUMB_MIN) normalizedMin = Math.min(value, normalizedMax);
        else normalizedMax = Math.max(value, normalizedMin);
        invalidate();
    }

    private void notifyChange() {
        if (listener != null) listener.onRangeSeekBarValuesChanged(this, getSelectedMinValue(), getSelectedMaxValue());
    }
}
