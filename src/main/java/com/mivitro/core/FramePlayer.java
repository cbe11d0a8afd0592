/*
 * Drives playback of a list of timeline items through a native XRender. It times the current item
 * from a start timestamp that is shifted forward across pauses. playFrom and seekTo pause playback
 * if it is running, then after 300 ms call stopThread and startPlaybackAt for the chosen item.
 * When the buffer is ready, the clocks are reset, togglePause resumes playback, and pendingStart
 * lets advanceFrame draw at once. onStart, onResume, onPause, onStop and setSurface pass straight
 * to the renderer.
 */
package com.mivitro.core;

import android.content.Context;
import android.os.Handler;
import android.view.Surface;

import com.mivitro.jninative.XRender;

import java.util.List;

import app.media.BaseRecorder;

public abstract class FramePlayer extends BaseRecorder implements PlayerListener {
    private static final String TAG = FramePlayer.class.getSimpleName();
    protected static final int MSG_PAUSE = 0xCF2;
    protected static final int MSG_START = 0xD02;
    private ProgressListener progressListener;
    private boolean running;
    private String sourcePath;

    public XRender getRender() {
        return render;
    }

    private XRender render;
    private long pauseStartTime = 0;
    private int mode = 0;
    private boolean pendingStart = false;


    @Override
    public void releaseResources() {
        super.cleanup();
    }

    @Override
    public boolean isReady() {
        return super.isReady();
    }

    public FramePlayer(Context context) {
        super(context);
    }


    /**
     * Builds a renderer that is not tied to a view. The two-argument constructor above creates no
     * renderer, so render stays null there.
     */
    public FramePlayer(Context context, int w, int h) {
        super(context);
        mode = 1;

        render = new XRender(this);
        XRender.initCallbacks(render);
        this.viewWidth = w;
        this.viewHeight = h;
    }

    public FramePlayer(Context context, XSurfaceView glSurfaceView, int w, int h) {
        super(context);
        render = new XRender(this, glSurfaceView);
        XRender.initCallbacks(render);
        this.viewWidth = w;
        this.viewHeight = h;
    }

    public void reset() {
        stopThread();
        progress = 0;
    }

    @Override
    public void onSizeChanged(int width, int height) {

    }

    public void playFrom(final int index) {

        if (transitionRunning) {
            togglePause();
        }

        // new Handler() binds to the calling thread's Looper, so playFrom must be called on a
        // thread that has one.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                stopThread();
                currentIndex = index;
                FramePlayer.this.startPlaybackAt(currentIndex, new FramePlayer.ReadyCallback() {
                    @Override
                    public void onReady() {
                        // Once the buffer is ready, the segment clock restarts at zero and
                        // togglePause resumes playback, counting no paused span.
                        lastElapsed = 0;
                        segmentStartTime = System.currentTimeMillis();
                        pauseStartTime = segmentStartTime;
                        progress = 0;
                        togglePause();
                        running = false;

                        if (progressListener != null) {
                            progressListener.onFinished();
                        }
                        // pendingStart makes the next advanceFrame draw even if frameAdvanced is
                        // false.
                        pendingStart = true;
                    }
                });
            }
        }, 300);
    }

    public boolean isRunning() {
        return running;
    }

    @Override
    public boolean supportsSeek() {
        return true;
    }

    @Override
    public void onFrameChanged() {
    }

    /**
     * Time is in milliseconds; TimelineItem.duration is in seconds.
     */
    public void seekTo(final long time) {

        // The offset stays 0 when time lands exactly on an item's end, in which case that item is
        // chosen. It also stays 0 when time is past the whole timeline, in which case currentIndex
        // keeps its old value.
        pendingOffsetMs = 0;
        long currentTime = 0;

        // find the item that contains the requested time and the offset into it
        for (int i = 0; i < transitions.size(); i++) {
            TimelineItem frame = transitions.get(i);
            // Multiplying by a long keeps large durations from overflowing int.
            long segmentDuration = frame.duration * 1000L;
            currentTime += segmentDuration;
            if (time < currentTime) {
                currentIndex = i;
                // The offset is time minus the start of item i. Example: with durations of 3 s and
                // 4 s and time 5000, the total is 3000 after item 0 and 7000 after item 1, which
                // exceeds 5000. So currentIndex = 1 and offset = 4000 - (7000 - 5000) = 2000.
                pendingOffsetMs = segmentDuration - (currentTime - time);
                break;
            } else if (time == currentTime) {
                currentIndex = i;
                break;
            }
        }

        if (transitionRunning) {
            togglePause();
        }

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {

                stopThread();
                FramePlayer.this.startPlaybackAt(currentIndex, new FramePlayer.ReadyCallback() {
                    @Override
                    public void onReady() {

                        // Backdating the segment start by the offset makes elapsed time begin at
                        // pendingOffsetMs. pauseStartTime works out to about now, so the
                        // togglePause below adds almost no paused span.
                        segmentStartTime = System.currentTimeMillis() - pendingOffsetMs;
                        pauseStartTime = segmentStartTime + pendingOffsetMs;
                        // Example: an offset of 2000 in a 4 s item gives 2000 / (4000 - 500),
                        // about 0.571.
                        progress = (float) pendingOffsetMs / (transitions.get(currentIndex).duration * 1000L - 500L);
                        lastElapsed = 0;
                        togglePause();
                        running = false;
                        if (progressListener != null) {
                            progressListener.onFinished();
                        }
                        pendingStart = true;
                    }
                });
            }
        }, 300);
    }

    public boolean isPaused() {
        return transitionRunning;
    }

    public void onStop() {
        render.nativeOnStop();
    }

    public void togglePause() {

        // Going from playing to paused records when the pause began; going from paused to playing
        // moves segmentStartTime forward by the paused span. Example: start 10000, pause at 12000
        // and resume at 15000 gives start 13000, so elapsed time is still 2000.
        if (transitionRunning) {
            //if playing currently
            pauseStartTime = System.currentTimeMillis();
        } else {
            //if paused
            segmentStartTime += System.currentTimeMillis() - pauseStartTime;
        }

        this.transitionRunning = !transitionRunning;

        render.nativeOnPause2();
    }

    public void onResume() {
        render.nativeOnResume();
    }

    public void setSurface(final Surface nativeWindow) {
        render.nativeSetSurface(nativeWindow);
    }

    @Override
    public boolean advanceFrame() {
        // Draws when the last frame was marked advanced or a restart is pending, and only while
        // currentIndex is inside transitions; it returns true in every case.
        if (frameAdvanced || pendingStart) {
            if (pendingStart) {
                pendingStart = false;
            }

            if (currentIndex < transitions.size()) {

                renderFrame();
                frameAdvanced = false;

            }
        }
        return true;
    }

    public void onStart() {
        render.nativeOnStart();
    }

    public void onPause() {
        render.nativeOnPause();
    }

    public void setFrames(List<TimelineItem> frames) {
        this.transitions = frames;
    }

    public void restart() {
        running = false;
        playFrom(0);
    }

    public void setProgressListener(ProgressListener listener) {
        this.progressListener = listener;
    }

    public static interface ProgressListener {
        void onProgress(long time);

        void onFinished();

        void onReset();
    }

    public static interface ReadyCallback {
        void onReady();
    }

    public void setSourcePath(String path) {
        this.sourcePath = path;
    }
}
