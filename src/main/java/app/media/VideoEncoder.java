package app.media;

import android.content.Context;

/**
 * The software (x264) recorder: each frame is handed to the maker's native encoder through
 * XRender.writeVideoFrame (stepFrame(true)), which encodes the frame just drawn. Its bitrate
 * setting is in tenths of a Mbps. Audio, muxing, progress and stop are the hardware recorder's.
 */
public class VideoEncoder extends ScreenRecorder {

    public VideoEncoder(Context context, String videoBlendPath) {
        super(context, videoBlendPath, null);
    }

    @Override
    protected int writeFrame() {
        return encodeFrame(true);
    }

    /**
     * The service passes the setting times 1,000,000; for x264 the setting counts tenths of a
     * Mbps (25 is 2.5 Mbps).
     */
    @Override
    protected int getVideoBitrate() {
        // For example, a setting of 25 arrives as 25,000,000, and dividing by 10 gives 2,500,000
        // bps, which is 2.5 Mbps.
        return videoBitrate / 10;
    }
}
