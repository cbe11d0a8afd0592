package com.mivitro.core;

import com.mivitro.core.bmp.JniBitmapHolder;

/**
 * One slide of the slideshow timeline: its image, how long it lasts in seconds, the transition
 * into the next slide and its colour filter (an index into ShaderSources.getShaders()). The
 * renderers' buffered copies also hold the decoded image; the strip's padding rows are
 * placeholders.
 */
public class TimelineItem {
    public String path;
    /**
     * Whole seconds; TransitionTimeline multiplies by 1000 for ms.
     */
    public int duration;
    public TransitionInfo transition;
    public int filterIndex = 0;
    public JniBitmapHolder holder;
    public boolean placeholder = false;

    public TimelineItem() {
    }

    public TimelineItem(String path) {
        this.path = path;
    }

    public TimelineItem(String path, int duration, TransitionInfo transition) {
        this.path = path;
        this.duration = duration;
        this.transition = transition;
    }

    /**
     * Copies every field except the decoded image, so the copy shares no bitmap with the source.
     */
    public void copyFrom(TimelineItem item) {
        this.path = item.path;
        this.duration = item.duration;
        // The transition is shared, not copied, so a change to it shows in both items.
        this.transition = item.transition;
        this.filterIndex = item.filterIndex;
        this.placeholder = item.placeholder;
    }
}
