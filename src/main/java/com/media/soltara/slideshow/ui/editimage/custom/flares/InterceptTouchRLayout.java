/*
 * A RelativeLayout that hands the touch events reaching its own onTouchEvent to an optional
 * listener and always consumes them. Android calls this only for events that no child view
 * consumed, and returning true keeps the rest of the gesture coming to this layout.
 */
package com.media.soltara.slideshow.ui.editimage.custom.flares;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

public class InterceptTouchRLayout extends RelativeLayout {
    private TouchListener touchListener;

    public interface TouchListener {
        void onTouch(MotionEvent motionEvent);
    }

    public InterceptTouchRLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TouchListener getTouchEventCall() {
        return this.touchListener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (this.touchListener != null) {
            this.touchListener.onTouch(event);
        }
        return true;
    }

    public void setTouchEventCall(TouchListener touchListener) {
        this.touchListener = touchListener;
    }
}
