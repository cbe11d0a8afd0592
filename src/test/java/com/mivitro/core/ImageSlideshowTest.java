package com.mivitro.core;

import com.media.soltara.slideshow.TransitionRegistry;
import com.media.soltara.slideshow.host.SlideshowHost;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import static com.media.soltara.slideshow.host.SlideshowHost.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The preview's timing over the timeline. GL calls do nothing here; time is moved by setting the
 * slide's start back.
 */
@RunWith(RobolectricTestRunner.class)
public class ImageSlideshowTest {
    private final List<Long> positions = new ArrayList<>();
    private int finished = 0;
    private ImageSlideshow slideshow;

    @Before
    public void setUp() throws Exception {
        SlideshowHost host = new SlideshowHost();
        TransitionTimeline timeline = TransitionTimeline.getInstance();
        timeline.clear();
        int[] durations = {5, 4, 3};
        for (int i = 0; i < 3; i++) {
            timeline.add(new TimelineItem(host.images[i], durations[i], TransitionRegistry.getTransition(7)));
        }
        slideshow = new ImageSlideshow(host.app, 64, 36);
        slideshow.setListener(new ImageSlideshow.Listener() {
            public void onFinished() { finished++; }
            public void onPositionChanged(long position) { positions.add(position); }
            public void onFrameReady() { }
            public void onPlaybackChanged() { }
        });
        slideshow.renderFrame();
        waitUntilBuffered(3);
    }

    private void waitUntilBuffered(int frames) {
        waitFor(() -> slideshow.pendingFrames.size() == frames && slideshow.transitionRunning);
    }

    /**
     * Draws a frame as if ms had passed since the current slide started.
     */
    private boolean tickAt(long ms) {
        slideshow.segmentStartTime = System.currentTimeMillis() - ms;
        return slideshow.tickPlayback();
    }

    @Test
    public void holdsBlendsThenAdvancesAndFinishesOnTheLastTransition() {
        assertFalse(tickAt(800));
        assertEquals(0f, slideshow.progress, 0f);
        // 5 s slide: 1 s still, 3.5 s blend, 0.5 s still.
        assertFalse(tickAt(2750));
        assertEquals(0.5f, slideshow.progress, 0.05f);
        assertTrue(tickAt(5001));
        assertEquals(1, slideshow.currentIndex);
        assertEquals(5001, positions.get(positions.size() - 1), 100);

        assertFalse(tickAt(4001));
        assertEquals(1, finished);
        assertTrue(slideshow.isFinished());
        assertEquals(9002, positions.get(positions.size() - 1), 200);
    }

    @Test
    public void stoppedTimeIsNotCountedAsPlayed() {
        tickAt(2000);
        slideshow.resume();
        // 10 s pass while stopped.
        slideshow.lastElapsed2 -= 10_000;
        slideshow.segmentStartTime -= 10_000;
        slideshow.pause();
        slideshow.tickPlayback();
        assertEquals((2000 - 1000) / 3500f, slideshow.progress, 0.1f);
        assertEquals(0, slideshow.currentIndex);
    }

    @Test
    public void seekGoesToTheSlideAndOffsetAndStaysPlayableAtTheEnd() {
        slideshow.seekToTime(6500);
        waitUntilBuffered(2);
        assertEquals(1, slideshow.currentIndex);
        assertEquals(6500, slideshow.getTotalPlayed());
        assertEquals(1500 / 3500f, slideshow.progress, 0.05f);

        slideshow.seekToTime(TransitionTimeline.getInstance().getTotalDuration());
        waitUntilBuffered(2);
        assertEquals(1, slideshow.currentIndex);
        assertTrue(tickAt(4001) || slideshow.isFinished());
    }
}
