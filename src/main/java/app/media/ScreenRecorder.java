package app.media;

import android.content.Context;

/**
 * The hardware (MediaCodec) recorder.
 */
public class ScreenRecorder extends BaseRecorder {
    private final String videoBlendPath;
    private final ErrorCallback errorCallback;

    public interface ProgressListener {
        void onProgress(int percent, boolean done);
    }

    public interface ErrorCallback {
        void onError();
    }

    public ScreenRecorder(Context context, String videoBlendPath, ErrorCallback errorCallback) {
        super(context);
        this.videoBlendPath = videoBlendPath;
        this.errorCallback = errorCallback;
    }

    @Override
    public void startRecording(String outputPath) {
    }

    @Override
    public void stopRecording() {
    }
}
