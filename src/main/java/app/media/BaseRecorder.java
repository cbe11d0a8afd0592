package app.media;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import com.mivitro.core.GlTransitionRenderer;
import com.videoeffect.slideshow.videomaker.love.R;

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
    /**
     * Same object as releaseLock, so synchronizing on either name uses one monitor.
     */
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
        // stopThread waits for the frame loader to end, so the loader is no longer running when
        // releaseGl frees the bitmaps.
        stopThread();
        releaseGl(true);
    }

    /**
     * Whether a transition can be drawn: two slides are buffered and playback has not finished.
     */
    protected boolean isReady() {
        // A transition needs both the outgoing and the incoming slide, hence two.
        return !finished && pendingFrames.size() >= 2;
    }

    public void onSizeChanged(int width, int height) {
        // Only the view size changes here. The recording size stays as setSize left it.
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

    /**
     * Frames per second of the recording (the export's frame-rate setting); stepFrame counts each
     * slide's frames at this rate.
     */
    public void setFrameRate(int frameRate) {
        this.frameRate = frameRate;
    }

    /**
     * With the watermark on (not premium), the app's name is written in the lower right corner of
     * the overlay drawn over every frame.
     */
    @Override
    protected void drawWatermark(Canvas canvas) {
        if (!watermark) return;
        // With right alignment, x is the end of the text. On a 1920 px high frame the text is 80
        // px tall, ends 80 px in from the right edge, and has its baseline 80 px above the bottom.
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.argb(160, 255, 255, 255));
        paint.setTextSize(canvas.getHeight() / 24f);
        paint.setTextAlign(Paint.Align.RIGHT);
        canvas.drawText(context.getString(R.string.love_video_maker), canvas.getWidth() - paint.getTextSize(),
                canvas.getHeight() - paint.getTextSize(), paint);
    }

    public abstract void startRecording(String outputPath);

    public abstract void stopRecording();
}
