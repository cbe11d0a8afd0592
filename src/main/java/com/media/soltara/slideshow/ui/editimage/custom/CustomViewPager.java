/*
 * A ViewPager whose paging can be switched off: while swipeLocked is true, both touch hooks return
 * false without reaching ViewPager, so no drag starts and the page stays put.
 */
package com.media.soltara.slideshow.ui.editimage.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

public class CustomViewPager extends ViewPager {
    /**
     * Boxed, so setSwipeLocked needs a non-null value, because the touch hooks unbox it.
     */
    private Boolean swipeLocked = false;


    public CustomViewPager(Context context) {
        super(context);
    }

    public CustomViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setSwipeLocked(Boolean swipeLocked)
    {
        this.swipeLocked = swipeLocked;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        return !swipeLocked && super.onInterceptTouchEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return !swipeLocked && super.onTouchEvent(event);
    }
}
