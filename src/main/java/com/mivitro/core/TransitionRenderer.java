package com.mivitro.core;

import android.content.Context;

import java.util.List;

/**
 * Plays a given list of slides (not the timeline) with their transitions, for the editor of one
 * clip's transition. Unlike ImageSlideshow, pause() stops and resume() plays.
 */
public class TransitionRenderer extends GlTransitionRenderer {
    private long pausedAt = 0;

    public TransitionRenderer(Context context, List<TimelineItem> slides, int w, int h) {
        super(context);
        transitions = slides;
        currentIndex = 0;
        // An empty list throws here, since the first slide's transition is read at once.
        currentTransition = slides.get(0).transition;
        viewWidth = w;
        viewHeight = h;
        setupGl();
    }

    /**
     * The background image path and its blur radius.
     */
    public void setSource(String path, int blur) {
        setOutputConfig(path, blur);
    }

    /**
     * Starts loading the slides; playback starts once the first ones are buffered.
     */
    public void start() {
        renderFrame();
    }

    public void setPlaying(boolean playing) {
        if (playing) {
            resume();
        } else {
            pause();
        }
    }

    public void pause() {
        // Only a running renderer records the time, so a second pause does not move the pause
        // start.
        if (transitionRunning) {
            pausedAt = System.currentTimeMillis();
        }
        transitionRunning = false;
    }

    /**
     * Plays on from where it stopped: the time spent paused is not counted as played.
     */
    public void resume() {
        // A resume without a pause before it shifts nothing.
        if (!transitionRunning && pausedAt > 0) {
            // Moves the segment start forward by the time spent paused: a 2000 ms pause puts it
            // 2000 ms later, so elapsed time goes on from where it stopped.
            segmentStartTime += System.currentTimeMillis() - pausedAt;
            pausedAt = 0;
        }
        transitionRunning = true;
    }

    public boolean isPlaying() {
        return transitionRunning;
    }

    public void setSize(int w, int h) {
        viewWidth = w;
        viewHeight = h;
        // The bitmaps sized for the old view are released, and the segment starts over from 0.
        progress = 0;
        releaseBitmaps();
    }

    /**
     * Loads the slides again and plays them from the first, with the transitions they have now.
     */
    public void restart() {
        transitionRunning = false;
        pausedAt = 0;
        // The loading thread is stopped before the GL state it feeds is released.
        stopThread();
        releaseGl(false);
        finished = false;
        currentIndex = 0;
        currentTransition = transitions.get(0).transition;
        setupGl();
        startPlaybackWithCallback(0);
    }

    /**
     * Draws the next frame; when a slide ends, the program of the next slide's transition is
     * built.
     */
    public void advance() {
        if (tickPlayback()) {
            currentTransition = transitions.get(currentIndex).transition;
            // The old program is released before the one for the new transition is set up.
            releaseGl(false);
            setupGl();
        }
    }

    public boolean isFinished() {
        return finished;
    }

    public void destroy() {
        stopThread();
        releaseGl(true);
    }
}
