package com.google.android.gms.ads.formats;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ImageView;

/**
 * Stand-in for Google Mobile Ads (not served here): the native ad's media slot, a plain
 * FrameLayout that never receives media.
 */
public final class MediaView extends FrameLayout {
    private ImageView.ScaleType imageScaleType;

    public MediaView(Context context) {
        super(context);
    }

    public MediaView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MediaView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /** Kept for an image that would be shown here; none is. */
    public void setImageScaleType(ImageView.ScaleType scaleType) {
        // Stored only; the SDK's view scales images by it.
        this.imageScaleType = scaleType;
    }
}
