package app.media;

import android.content.Context;

import java.util.List;

/**
 * Base of the export recorders: it takes the export's settings, then records the timeline into
 * a video file.
 */
public abstract class BaseRecorder {
    protected final Context context;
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
        this.context = context;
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
