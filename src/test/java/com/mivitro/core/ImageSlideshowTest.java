/*
 * Drives the preview's playback clock without waiting: each test moves segmentStartTime back by a
 * chosen amount and calls tickPlayback. It then checks progress, slide index, reported positions
 * and the finish count. setUp fills the shared timeline with three slides of 5, 4 and 3 seconds,
 * using transition 7. It builds a 64 by 36 slideshow whose listener records positions and
 * finishes. Before any test runs, it waits until three frames are buffered and a transition is
 * running. Further tests cover seeking, paused time, the loader thread's buffer limit and
 * cancellation, and the video preview's surface setup.
 */
package com.mivitro.core;

import android.os.Looper;

import com.media.soltara.slideshow.TransitionRegistry;
import com.media.soltara.slideshow.host.SlideshowHost;
import com.mivitro.core.bmp.JniBitmapHolder;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import static com.media.soltara.slideshow.host.SlideshowHost.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The preview's timing over the timeline. GL calls do nothing here; time is moved by setting the
 * slide's start back.
 */
@RunWith(RobolectricTestRunner.class)
public class ImageSlideshowTest {
    /**
     * Every position the listener reports, in order; the tests read the last one.
     */
    private final List<Long> positions = new ArrayList<>();
    private int finished = 0;
    private ImageSlideshow slideshow;

    @Before
    public void setUp() throws Exception {
        SlideshowHost host = new SlideshowHost();
        TransitionTimeline timeline = TransitionTimeline.getInstance();
        // The timeline is a singleton shared across tests, so it is emptied before it is refilled.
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
        // The frame count is 3 after setUp and 2 after a seek onto the second slide.
        waitFor(() -> slideshow.pendingFrames.size() == frames && slideshow.transitionRunning);
    }

    /**
     * Draws a frame as if ms had passed since the current slide started.
     */
    private boolean tickAt(long ms) {
        // Moving segmentStartTime back by ms makes about ms appear elapsed when tickPlayback reads
        // the clock. The tests expect true when the slide advances and false when it holds or
        // finishes.
        slideshow.segmentStartTime = System.currentTimeMillis() - ms;
        return slideshow.tickPlayback();
    }

    @Test
    public void holdsBlendsThenAdvancesAndFinishesOnTheLastTransition() {
        // At 800 ms the slide is still inside its opening still second, so progress stays at 0.
        assertFalse(tickAt(800));
        assertEquals(0f, slideshow.progress, 0f);
        // 5 s slide: 1 s still, 3.5 s blend, 0.5 s still.
        assertFalse(tickAt(2750));
        assertEquals(0.5f, slideshow.progress, 0.05f);
        // Past 5000 ms the first slide ends, the index moves to 1, and the last reported position
        // is about 5001.
        assertTrue(tickAt(5001));
        assertEquals(1, slideshow.currentIndex);
        assertEquals(5001, positions.get(positions.size() - 1), 100);

        // The second slide holds the last transition. At 4001 ms it fires onFinished once instead
        // of advancing and reports about 5001 + 4001 = 9002.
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
        slideshow.pauseTime -= 10_000;
        slideshow.segmentStartTime -= 10_000;
        slideshow.pause();
        slideshow.tickPlayback();
        assertEquals((2000 - 1000) / 3500f, slideshow.progress, 0.1f);
        assertEquals(0, slideshow.currentIndex);
    }

    @Test
    public void seekGoesToTheSlideAndOffsetAndStaysPlayableAtTheEnd() {
        // 6500 ms is 1500 ms into the second slide, because the first lasts 5000. That gives index
        // 1 and progress 1500 / 3500 ≈ 0.43, with two slides left buffered.
        slideshow.seekToTime(6500);
        waitUntilBuffered(2);
        assertEquals(1, slideshow.currentIndex);
        assertEquals(6500, slideshow.getTotalPlayed());
        assertEquals(1500 / 3500f, slideshow.progress, 0.05f);

        // A seek to the very end must still land on slide 1, and the next tick either advances or
        // finds the slideshow already finished.
        slideshow.seekToTime(TransitionTimeline.getInstance().getTotalDuration());
        waitUntilBuffered(2);
        assertEquals(1, slideshow.currentIndex);
        assertTrue(tickAt(4001) || slideshow.isFinished());
    }

    @Test
    public void aStartedLoaderIsKeptAndAFramePlayerClocksFromItsReadyFrames() {
        FrameLoader loader = slideshow.renderThread;
        slideshow.startPlayback(null);
        // startPlayback is expected to keep the same renderThread object, checked by identity.
        assertSame(loader, slideshow.renderThread);

        // A FramePlayer with empty recording hooks. After restart and 300 ms of main-looper time,
        // its segmentStartTime must be within 2 s of the current time.
        FramePlayer player = new FramePlayer(slideshow.context, 64, 36) {
            public void startRecording(String outputPath) { }
            public void stopRecording() { }
        };
        player.restart();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        waitFor(() -> player.transitionRunning);
        assertEquals(System.currentTimeMillis(), player.segmentStartTime, 2000);
    }

    @Test
    public void loaderFreesTheBlurSourceWhenDoneAndStopsWhenCancelledWithAFullBuffer() throws Exception {
        List<TimelineItem> items = TransitionTimeline.getInstance().getItems();
        // Runs the loader on the test thread over the three slides with an empty buffer.
        // Afterwards its native bitmap holder must hold no bitmap.
        FrameLoader done = new FrameLoader(slideshow.context, items, new Vector<>());
        done.setSize(64, 36);
        done.setSource(items.get(0).path, 25);
        done.run();
        assertNull(((JniBitmapHolder) ReflectionHelpers.getField(done, "bitmapHolder")).getBitmap());

        // Eight slides overfill the buffer of six, and nothing takes them.
        List<TimelineItem> eight = new ArrayList<>();
        for (int i = 0; i < 8; i++) {
            // i % 3 cycles through the three slides: 0, 1, 2, 0, 1, 2, 0, 1.
            eight.add(items.get(i % 3));
        }
        Vector<TimelineItem> buffered = new Vector<>();
        FrameLoader full = new FrameLoader(slideshow.context, eight, buffered);
        full.setSize(64, 36);
        full.start();
        // Waiting for exactly six shows that the loader stops at its limit. cancel must end the
        // thread within the 5 s join and leave the buffer empty.
        waitFor(() -> buffered.size() == 6);
        full.cancel();
        full.join(5000);
        assertFalse(full.isAlive());
        assertTrue(buffered.isEmpty());
    }

    @Test
    public void previewTakesAVideoAfterItsSurfaceAndAudioAreSet() {
        String video = new File(slideshow.context.getCacheDir(), "blend.mp4").getPath();
        VideoSlideshowRenderer preview = new VideoSlideshowRenderer(slideshow.context, 64, 36);
        preview.onSurfaceCreated(null, null);
        // Surface creation comes before the audio and media paths, which name the same cache file.
        // After setMediaPath, the private surfaceTexture must be set.
        preview.setAudioPath(video);
        preview.setMediaPath(video);
        assertNotNull(ReflectionHelpers.getField(preview, "surfaceTexture"));
        preview.release();
    }
}
