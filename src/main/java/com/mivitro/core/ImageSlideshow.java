/*
 * Adds playback control on top of GlTransitionRenderer: starting and stopping the clock, loading a
 * slide by index and seeking by a time in milliseconds. It works on state shared with the base
 * class, mainly transitionRunning, segmentStartTime, pauseTime, currentIndex, progress and
 * finished. Switching between stopped and playing shifts segmentStartTime, so the elapsed time
 * leaves out the stopped interval. seekToTime either rebuilds the target slide through loadSlide
 * or, when that slide is already showing, moves segmentStartTime back by the offset inside it.
 */
package com.mivitro.core;

import android.content.Context;

public class ImageSlideshow extends GlTransitionRenderer {

    public interface Listener {
        void onFinished();
        void onPositionChanged(long position);
        void onFrameReady();
        void onPlaybackChanged();
    }

    public ImageSlideshow(Context context, int w, int h) {
        this(context, w, h, false);
    }

    /**
     * The names cross here: transitionRunning set to true means playing (tickPlayback runs the
     * clock only then), so isPaused() tells whether it plays, pause() plays on and resume() stops,
     * as VideoSlideshowRenderer calls them.
     */
    public boolean isPaused() {
        return this.transitionRunning;
    }

    /**
     * Only on the stopped-to-playing edge is segmentStartTime moved forward by the stopped time;
     * stopped at 10000 ms and restarted at 13000 ms, the start moves 3000 ms later, so elapsed
     * time picks up where it stopped.
     */
    public void pause() {
        if (!this.transitionRunning) {
            this.segmentStartTime += System.currentTimeMillis() - this.pauseTime;
        }
        this.transitionRunning = true;
    }

    public boolean isFinished() {
        return this.finished;
    }

    public void resume() {
        // pauseTime is recorded only on the playing-to-stopped edge, so a repeated call does not
        // overwrite when the stop began.
        if (this.transitionRunning) {
            this.pauseTime = System.currentTimeMillis();
        }
        this.transitionRunning = false;
    }

    public void reset() {
        this.releaseGl(true);
    }

    /**
     * The thread is stopped before GL resources are released, and the slide's transition is set
     * before setupGl, which then builds for it; finished is cleared so playback can run again.
     */
    public void loadSlide(int index) {
        this.transitionRunning = false;
        this.stopThread();
        this.releaseGl(false);
        this.finished = false;
        this.currentIndex = index;
        this.currentTransition = transitions.get(index).transition;
        this.setupGl();
        this.startPlaybackWithCallback(index);
    }

    public void setViewSize(int w, int h) {
        this.viewWidth = w;
        this.viewHeight = h;
        this.progress = 0.0f;
        this.releaseBitmaps();
    }

    /**
     * Unlike loadSlide, this rebuilds GL for the current slide without stopping the thread or
     * clearing finished.
     */
    public void reloadSlide() {
        this.currentTransition = transitions.get(this.currentIndex).transition;
        this.releaseGl(false);
        this.setupGl();
    }

    /**
     * Sets the flag directly with no clock shift, unlike pause and resume.
     */
    public void setPaused(boolean b) {
        this.transitionRunning = b;
    }

    public ImageSlideshow(Context context, int w, int h, boolean animated) {
        super(context);

        this.hasVideo = animated;
        this.viewWidth = w;
        this.viewHeight = h;
        this.pendingRedraw = false;
        this.setupGl();
    }

    /**
     * Durations are in seconds; with 3, 4 and 5 s and a position of 5000 ms the loop stops at i =
     * 1 (cumulative 7000) and the offset is 4000 - 2000 = 2000 ms; past the end, index 0 and
     * offset 0 remain.
     */
    public void seekToTime(long positionMs) {
        int targetIndex = 0;
        this.pendingOffsetMs = 0L;

        long cumulativeMs = 0L;
        for (int i = 0; i < transitions.size(); i += 1) {
            cumulativeMs += transitions.get(i).duration * 1000L;
            if (positionMs < cumulativeMs) {
                long slideDurationMs = transitions.get(i).duration * 1000L;
                this.pendingOffsetMs = slideDurationMs - (cumulativeMs - positionMs);
                targetIndex = i;
                break;
            } else if (positionMs == cumulativeMs) {
                // A position exactly on a slide boundary moves to the next slide, except at the
                // end of the last playable slide, which stays selected: the last slide alone only
                // ever shows as a TO slide and could not play.
                if (i >= transitions.size() - 2) {
                    targetIndex = i;
                } else {
                    targetIndex = i + 1;
                }
                break;
            }
        }

        this.totalPlayed = positionMs;
        this.lastElapsed = positionMs;

        // A different slide, a finished show or the last playable slide (size - 2) is fully
        // reloaded; otherwise only the clock moves.
        if (this.finished || this.currentIndex != targetIndex || targetIndex == this.transitions.size() - 2) {
            this.currentIndex = targetIndex;
            this.loadSlide(this.currentIndex);
        } else {
            long offsetMs = this.pendingOffsetMs;
            this.segmentStartTime = System.currentTimeMillis() - offsetMs;
            // With a 4 s slide and a 2000 ms offset, progress is 2000 / 3500 ≈ 0.571.
            this.progress = ((float) offsetMs) / (float) (this.transitions.get(this.currentIndex).duration * 1000L - 500L);
            this.pendingOffsetMs = 0L;
            // This replaces the position stored just above with the elapsed time of the current
            // slide, about offsetMs.
            this.lastElapsed = System.currentTimeMillis() - this.segmentStartTime;
            this.transitionRunning = true;
            if (this.listener != null) {
                this.listener.onFrameReady();
            }
        }
    }
}
