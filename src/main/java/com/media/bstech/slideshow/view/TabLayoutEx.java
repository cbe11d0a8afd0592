package com.media.bstech.slideshow.view;

import android.content.Context;
import android.util.AttributeSet;

import com.google.android.material.tabs.TabLayout;

/**
 * The app's tab strip: a Material TabLayout, filled from a ViewPager's page titles.
 */
public class TabLayoutEx extends TabLayout {

    /**
     * Adds no behaviour to TabLayout. The three constructors let it be built from code and from
     * XML layouts.
     */
    public TabLayoutEx(Context context) {
        super(context);
    }

    public TabLayoutEx(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TabLayoutEx(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
