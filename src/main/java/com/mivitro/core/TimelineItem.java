package com.mivitro.core;

/**
 * One slide of the slideshow timeline: its image and how long it lasts, in seconds.
 */
public class TimelineItem {
    public String path;
    public int duration;
}
