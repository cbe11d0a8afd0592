/*
 * Loads timeline frames into a bounded output list on a background thread. Starting at
 * currentIndex, it turns each source item into a new item holding a bitmap scaled to width x
 * height, blurred over a background image when a source path is set. It stops adding when six
 * items are buffered and continues when there is room again, until the sources run out. Configure
 * it with the setters before start(), because run reads those fields as it works. On cancel it
 * frees every buffered bitmap and the background, empties the list and notifies
 * BaseRecorder.releaseLock.
 */
package com.mivitro.core;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.util.Log;

import com.mivitro.core.bmp.JniBitmapHolder;

import java.util.List;

import app.media.BaseRecorder;
import app.media.BitmapLoader;

public class FrameLoader extends Thread {
    /**
     * Static, so every loader shares it; a loader holds it for the whole of run and gives it up
     * only while waiting for room in the buffer.
     */
    private static final Object LOCK = new Object();
    private FramePlayer.ReadyCallback readyCallback;
    private boolean bufferReady;
    private int currentIndex;

    private List<TimelineItem> sourceFrames;
    /**
     * Output list supplied by the caller; this thread appends to it and clears it on cancel, and
     * its size drops below six only when something else removes items.
     */
    private List<TimelineItem> bufferedFrames;
    private int width;
    private int height;
    private String sourcePath;
    private int blurRadius;

    /**
     * Volatile because cancel() runs on another thread; the loop checks it after each added frame
     * and after each wait.
     */
    private volatile boolean cancelled = false;
    private Context context = null;
    private JniBitmapHolder bitmapHolder;

    private static final int BUFFER_SIZE = 6;
    private static final String TAG = FrameLoader.class.getSimpleName();

    public FrameLoader(Context context, List<TimelineItem> sourceFrames, List<TimelineItem> outFrames) {
        currentIndex = 0;
        bufferReady = false;
        blurRadius = 25;
        this.context = context;
        this.sourceFrames = sourceFrames;
        this.bufferedFrames = outFrames;
    }

    /**
     * With no background loaded, returns a plain frame at width x height; otherwise asks
     * BitmapLoader for the frame blurred at blurRadius over the background bitmap. run skips the
     * frame when this returns null.
     */
    private JniBitmapHolder createBitmap(TimelineItem frame) {

        if (bitmapHolder == null) {
            return BitmapLoader.loadFrame(context, frame.path, width, height);
        } else {
            return BitmapLoader.loadBlurredFrame(context, frame.path, bitmapHolder.getBitmap(), width, height, blurRadius);
        }
    }


    @Override
    public void run() {

        synchronized (LOCK) {
            bufferReady = false;

            // With no source path (null or empty) there is no blurred background, and the radius
            // goes back to the default of 25.
            if (TextUtils.isEmpty(sourcePath)) {
                bitmapHolder = null;
                blurRadius = 25;

            } else {
                bitmapHolder = BitmapLoader.loadHolder(sourcePath, width, height);
            }

            while (currentIndex < sourceFrames.size()) {

                if (bufferedFrames.size() < BUFFER_SIZE) {

                    TimelineItem frame = sourceFrames.get(currentIndex);
                    TimelineItem newFrame = new TimelineItem(frame.path);

                    newFrame.holder = createBitmap(frame);

                    // A frame whose bitmap came back null is dropped, and the index still advances
                    // so the loop cannot stall on it.
                    if (newFrame.holder == null) {
                        currentIndex++;
                        continue;
                    }

                    // Each source item needs a transition, because isVideo is read here without a
                    // null check. For a video transition the copy gets its own bitmap: the
                    // resource whose id is stored in delay, decoded and scaled to the output size.
                    if (frame.transition.isVideo) {

                        newFrame.transition = new TransitionInfo(frame.transition.index, frame.transition.path, frame.transition.name, frame.transition.delay
                                , frame.transition.duration, false);

                        newFrame.transition.bitmap = new JniBitmapHolder(BitmapFactory.decodeResource(context.getResources(), newFrame.transition.delay));
                        newFrame.transition.bitmap.scaleBitmap(width, height, JniBitmapHolder.ScaleMethod.BilinearInterpolation);
                    }
                    bufferedFrames.add(newFrame);
                    currentIndex++;

                    // Fires the callback only on the first fill; refills after items are removed
                    // do not repeat it.
                    if (bufferedFrames.size() == BUFFER_SIZE && !bufferReady) {
                        if (readyCallback != null) {
                            readyCallback.onReady();
                        }
                        bufferReady = true;
                    }
                    if (cancelled) {
                        break;
                    }
                } else {
                    // buffer is full, wait until frames are consumed
                    try {
                        // Releases LOCK while waiting, then rechecks the size after at most one
                        // second, so this acts as a polling loop even if nothing notifies LOCK.
                        LOCK.wait(1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                        // An interrupt is treated as a cancel, so the cleanup below runs.
                        cancelled = true;
                        break;
                    }
                    if (cancelled) {
                        break;
                    }
                }
            }
            if (cancelled) {
                // Frees the native bitmaps while holding BaseRecorder.releaseLock, and notify then
                // wakes one thread waiting on that lock.
                synchronized (BaseRecorder.releaseLock) {
                    for (int i = 0; i < bufferedFrames.size(); i++) {
                        TimelineItem frame = bufferedFrames.get(i);
                        frame.holder.freeBitmap();
                        if (frame.transition != null) {
                            if (frame.transition.isVideo) {
                                frame.transition.bitmap.freeBitmap();
                            }
                        }
                    }
                    if (bitmapHolder != null) {
                        bitmapHolder.freeBitmap();
                    }
                    bufferedFrames.clear();
                    Log.d(TAG, "thread interupted");
                    BaseRecorder.releaseLock.notify();
                }
            } else {
                // Loading is done, so the blur background is no longer needed.
                if (bitmapHolder != null) {
                    bitmapHolder.freeBitmap();
                }
                // Fewer than six frames could be loaded, so the buffer never filled and readiness
                // is signalled here instead. bufferReady stays false when no callback is set.
                if (!bufferReady) {
                    if (readyCallback != null) {
                        Log.d(TAG, "buffer done while");
                        readyCallback.onReady();
                        bufferReady = true;
                    }
                }
            }
        }
    }

    public void setSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public void setReadyCallback(FramePlayer.ReadyCallback readyCallback) {
        this.readyCallback = readyCallback;
        // Resetting the flag lets a new callback fire even if an earlier callback already did.
        bufferReady = false;
    }

    public void setSource(String path, int blur) {
        this.sourcePath = path;
        this.blurRadius = blur;
    }

    /**
     * Index into sourceFrames where loading starts; run moves it past every frame it handles,
     * skipped ones included.
     */
    public void setCurrentIndex(int index) {
        this.currentIndex = index;
    }

    public void cancel() {
        cancelled = true;
    }
}
