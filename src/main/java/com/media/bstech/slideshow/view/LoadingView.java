/*
 * Sets the loading image once in the constructor; the rotation is created on each attach and
 * cleared on detach.
 */
package com.media.bstech.slideshow.view;

import android.content.Context;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;

import androidx.appcompat.widget.AppCompatImageView;

import com.videoeffect.slideshow.videomaker.love.R;

/**
 * A spinner: the loading image turning round while the view is attached.
 */
public class LoadingView extends AppCompatImageView {

    public LoadingView(Context context) {
        super(context);
        setImageResource(R.drawable.ic_loading);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Pivot at half the view's width and height, so the image turns about its own centre; one
        // turn per second at constant speed, repeated without end.
        RotateAnimation spin = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        spin.setDuration(1000);
        spin.setRepeatCount(Animation.INFINITE);
        spin.setInterpolator(new LinearInterpolator());
        startAnimation(spin);
    }

    @Override
    protected void onDetachedFromWindow() {
        clearAnimation();
        super.onDetachedFromWindow();
    }
}
