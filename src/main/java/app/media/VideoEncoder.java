package app.media;

import android.content.Context;

/**
 * The software (x264) recorder.
 */
public class VideoEncoder extends BaseRecorder {
    private final String videoBlendPath;

    public VideoEncoder(Context context, String videoBlendPath) {
        super(context);
        this.videoBlendPath = videoBlendPath;
    }

    @Override
    public void startRecording(String outputPath) {
    }

    @Override
    public void stopRecording() {
    }
}
