/*
 * Data for one timeline entry: its index, file path, name, duration, delay, video flag, selection
 * state and an optional bitmap holder. Which short constructor is used sets the video flag: the
 * one without a delay makes an image entry with delay 0, and the one with a delay makes a video
 * entry.
 */
package com.mivitro.core;

import com.mivitro.core.bmp.JniBitmapHolder;

public class TransitionInfo {

    public int index;
    public String path;
    public String name;
    public int duration;
    public boolean selected = false;
    public JniBitmapHolder bitmap;
    public boolean isVideo;
    public int delay;
    
    public TransitionInfo() {
    }

    /**
     * Copies every field except bitmap, which keeps its current value in this object.
     */
    public void copyFrom(TransitionInfo transition) {
        this.index = transition.index;
        this.path = transition.path;
        this.name = transition.name;
        this.isVideo = transition.isVideo;
        this.delay = transition.delay;
        this.duration = transition.duration;
        this.selected = transition.selected;
    }

    public TransitionInfo(int index, String path, String name, int duration, boolean selected) {
        this(index, path, name, false, 0, duration, selected);
    }

    public TransitionInfo(int index, String path, String name, int delay, int duration, boolean selected) {
        this(index, path, name, true, delay, duration, selected);
    }

    public TransitionInfo(int index, String path, String name, boolean isVideo, int delay, int duration, boolean selected) {
        this.index = index;
        this.path = path;
        this.name = name;
        this.isVideo = isVideo;
        this.delay = delay;
        this.duration = duration;
        this.selected = selected;
    }
}
