/*
 * A SurfaceView subclass that adds no behaviour; each constructor passes its arguments to the
 * matching SurfaceView constructor, and FramePlayer's third constructor takes one for its XRender.
 */
package com.mivitro.core;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.SurfaceView;

public class XSurfaceView extends SurfaceView {
    public XSurfaceView(final Context context) {
        super(context);
    }

    public XSurfaceView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    public XSurfaceView(final Context context, final AttributeSet attrs, final int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * The four-argument SurfaceView constructor exists only from API 21.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public XSurfaceView(final Context context, final AttributeSet attrs, final int defStyleAttr, final int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }
}
