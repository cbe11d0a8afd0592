/*
 * Relative layout that passes every touch event on its own area to a listener and then consumes
 * it. Returning true means it receives the rest of each gesture, whether or not a listener is set.
 */
package com.soltara.editimage.customview.flares;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

/**
 * 这是一个拥有onTouch接口的Layout
 */
public class InterceptTouchRLayout extends RelativeLayout {
	private TouchEventListener touchEventCall;

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (touchEventCall != null) {
			touchEventCall.onTouch(event);
		}
		return true;
	}

	public InterceptTouchRLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public TouchEventListener getTouchEventCall() {
		return touchEventCall;
	}

	public void setTouchEventCall(TouchEventListener touchEventCall) {
		// Passing null removes the listener, and events are then still consumed.
		this.touchEventCall = touchEventCall;
	}

	public interface TouchEventListener {
		void onTouch(MotionEvent event);
	}
}
