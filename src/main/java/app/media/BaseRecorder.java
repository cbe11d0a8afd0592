package app.media;

import android.content.Context;

import com.mivitro.core.GlTransitionRenderer;

import java.util.List;

/**
 * Base of the export recorders: it takes the export's settings, then records the timeline into
 * a video file, drawing it with the slideshow renderer.
 */
public abstract class BaseRecorder extends GlTransitionRenderer {
    /**
     * The lock a frame loader notifies when it ends cancelled, which stopThread waits on: one
     * object under both names.
     */
    public static final Object releaseLock = new Object();
    public static final Object stopLock = releaseLock;
    protected int previewWidth = 1080;
    protected boolean watermark;
    protected int width;
    protected int height;
    protected int frameResId = -1;
    protected int videoBitrate;
    protected int audioBitrate;
    protected int audioQuality;
    protected List<AudioCapture.ClipSegment> audioSources;
    protected String backgroundPath;
    protected int blurRadius;

    public BaseRecorder(Context context) {
        super(context);
    }

    /**
     * Stops the frame loader and frees the GL objects and bitmaps; runs with the GL context
     * current.
     */
    protected void cleanup() {
        stopThread();
        releaseGl(true);
    }

    /**
     * Whether a transition can be drawn: two slides are buffered and playback has not finished.
     */
    protected boolean isReady() {
        return !finished && pendingFrames.size() >= 2;
    }

    public void onSizeChanged(int width, int height) {
        viewWidth = width;
        viewHeight = height;
    }

    public boolean supportsSeek() {
        return false;
    }

    public void setPreviewWidth(int previewWidth) {
        this.previewWidth = previewWidth;
    }

    public void setWatermark(boolean watermark) {
        this.watermark = watermark;
    }

    public void setSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public void setFrameResId(int frameResId) {
        this.frameResId = frameResId;
    }

    public void setEncodingParams(int videoBitrate, int audioBitrate, int audioQuality) {
        this.videoBitrate = videoBitrate;
        this.audioBitrate = audioBitrate;
        this.audioQuality = audioQuality;
    }

    public void setAudioSources(List<AudioCapture.ClipSegment> audioSources) {
        this.audioSources = audioSources;
    }

    public void setBackgroundBlur(String backgroundPath, int blurRadius) {
        this.backgroundPath = backgroundPath;
        this.blurRadius = blurRadius;
    }

    public abstract void startRecording(String outputPath);

    public abstract void stopRecording();
}
