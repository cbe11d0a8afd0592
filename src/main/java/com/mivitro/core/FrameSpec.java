/*
 * Holds a static catalogue of picture-frame choices, each with a frame drawable id, an optional
 * overlay drawable id and four inset values. The list is filled once when the class loads: a
 * no-frame entry first, then pairs of ff and f drawables, all with zero insets. getFrames hands
 * out that single shared list.
 */
package com.mivitro.core;

import java.util.ArrayList;
import java.util.List;

public class FrameSpec {
    public int bottom;
    public int right;
    public int top;
    public int left;
    public int frameResId;
    public int overlayResId;

    /**
     * Shared and mutable; getFrames returns this same instance, so a change made by any caller is
     * seen by every later caller.
     */
    private static List<FrameSpec> frames = new ArrayList<>();

    static {
        // Uses the one-argument constructor, so the insets and overlayResId are all 0.
        frames.add(new FrameSpec(R.drawable.no_frame));
        frames.add(new FrameSpec(R.drawable.ff20, 0, 0, 0, 0, R.drawable.f20));
        frames.add(new FrameSpec(R.drawable.ff1, 0, 0, 0, 0, R.drawable.f1));
        frames.add(new FrameSpec(R.drawable.ff2, 0, 0, 0, 0, R.drawable.f2));
        frames.add(new FrameSpec(R.drawable.ff4, 0, 0, 0, 0, R.drawable.f4));
        frames.add(new FrameSpec(R.drawable.ff5, 0, 0, 0, 0, R.drawable.f5));
        frames.add(new FrameSpec(R.drawable.ff6, 0, 0, 0, 0, R.drawable.f6));
        frames.add(new FrameSpec(R.drawable.ff7, 0, 0, 0, 0, R.drawable.f7));
        frames.add(new FrameSpec(R.drawable.ff8, 0, 0, 0, 0, R.drawable.f8));
        frames.add(new FrameSpec(R.drawable.ff9, 0, 0, 0, 0, R.drawable.f9));
        frames.add(new FrameSpec(R.drawable.ff10, 0, 0, 0, 0, R.drawable.f10));
        frames.add(new FrameSpec(R.drawable.ff11, 0, 0, 0, 0, R.drawable.f11));
        frames.add(new FrameSpec(R.drawable.ff12, 0, 0, 0, 0, R.drawable.f12));
        frames.add(new FrameSpec(R.drawable.ff13, 0, 0, 0, 0, R.drawable.f13));
        frames.add(new FrameSpec(R.drawable.ff14, 0, 0, 0, 0, R.drawable.f14));
        frames.add(new FrameSpec(R.drawable.ff15, 0, 0, 0, 0, R.drawable.f15));
        frames.add(new FrameSpec(R.drawable.ff16, 0, 0, 0, 0, R.drawable.f16));
        frames.add(new FrameSpec(R.drawable.ff17, 0, 0, 0, 0, R.drawable.f17));
        frames.add(new FrameSpec(R.drawable.ff18, 0, 0, 0, 0, R.drawable.f18));
        frames.add(new FrameSpec(R.drawable.ff19, 0, 0, 0, 0, R.drawable.f19));
    }

    public FrameSpec(int resId) {
        this.frameResId = resId;
    }

    /**
     * The four ints fill left, top, right and bottom in that order, whatever the parameter names
     * say.
     */
    public FrameSpec(int resId, int f_t, int f_l, int f_r, int f_b, int overlayId) {
        this.frameResId = resId;
        this.left = f_t;
        this.top = f_l;
        this.right = f_r;
        this.bottom = f_b;
        this.overlayResId = overlayId;
    }

    /**
     * Same as above, but overlayResId stays 0.
     */
    public FrameSpec(int resId, int f_t, int f_l, int f_r, int f_b) {
        this.frameResId = resId;
        this.left = f_t;
        this.top = f_l;
        this.right = f_r;
        this.bottom = f_b;
    }

    public static List<FrameSpec> getFrames() {
        return frames;
    }
}
