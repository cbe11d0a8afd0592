package app.media;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.SurfaceTexture;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.media.MediaMuxer;
import android.media.MediaPlayer;
import android.opengl.EGL14;
import android.opengl.EGLConfig;
import android.opengl.EGLContext;
import android.opengl.EGLDisplay;
import android.opengl.EGLExt;
import android.opengl.EGLSurface;
import android.opengl.GLES20;
import android.view.Surface;

import com.mivitro.core.MediaItemRegistry;
import com.mivitro.core.TimedSticker;

import java.io.File;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The hardware (MediaCodec) recorder. On a thread of its own it draws the timeline frame by frame
 * (stepFrame, at the export's frame rate) into the input surface of an H.264 encoder, encodes the
 * playlist's PCM (AudioCapture) to AAC and writes both into an MP4 (MediaMuxer). The context it
 * is made with is the export service, its ProgressListener: it hears the percent while frames are
 * written, then onProgress(100, true) once the file is complete, or onProgress(100, false) when
 * recording failed (after the ErrorCallback). stopRecording ends a running recording and deletes
 * the unfinished file.
 */
public class ScreenRecorder extends BaseRecorder {
    private static final String TAG = "ScreenRecorder";
    /**
     * EGL config attribute asking for a surface that can feed a MediaCodec input surface.
     */
    private static final int EGL_RECORDABLE_ANDROID = 0x3142;
    /**
     * Timeout in microseconds (10 ms) for every dequeue of an encoder buffer.
     */
    private static final long TIMEOUT_US = 10000;
    private final String videoBlendPath;
    private final ErrorCallback errorCallback;
    private final ProgressListener progressListener;
    private Thread thread;
    /**
     * Volatile because stopRecording sets it from another thread while the recording thread reads
     * it.
     */
    private volatile boolean cancelled;
    private volatile boolean completed;
    private String outputPath;
    private long totalFrames;
    private int lastPercent;

    private MediaCodec videoCodec;
    private MediaCodec audioCodec;
    private MediaMuxer muxer;
    /**
     * -1 until the codec reports its output format and the track is added to the muxer.
     */
    private int videoTrack = -1;
    private int audioTrack = -1;
    private boolean muxerStarted;
    /**
     * Samples encoded before both tracks are known and the muxer has started.
     */
    private final List<Object[]> heldSamples = new ArrayList<>();
    private AudioCapture audio;
    private RecorderControl.AudioChunk audioChunk;
    private int audioChunkOffset;
    private boolean audioInputDone;
    private long audioTimeUs;

    private EGLDisplay eglDisplay;
    private EGLContext eglContext;
    private EGLSurface eglSurface;
    private Surface inputSurface;
    private SurfaceTexture blendTexture;
    private MediaPlayer blendPlayer;
    private volatile boolean blendFrameAvailable;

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
        // A context that does not implement ProgressListener gets no progress at all.
        this.progressListener = context instanceof ProgressListener ? (ProgressListener) context : null;
    }

    /**
     * Starts recording into outputPath and returns at once; the recording runs on its own thread.
     */
    @Override
    public void startRecording(String outputPath) {
        this.outputPath = outputPath;
        cancelled = false;
        completed = false;
        thread = new Thread(this::record, TAG);
        thread.start();
    }

    /**
     * Ends the recording and waits for its thread. A recording that has not completed leaves no
     * file behind.
     */
    @Override
    public void stopRecording() {
        cancelled = true;
        if (audio != null) audio.stop();
        // Joining from the recording thread itself (a listener calling stop) would never return,
        // so that case skips the join. The interrupt wakes awaitSlides' sleep; since cancelled is
        // already set, record reports no failure.
        if (thread != null && thread != Thread.currentThread()) {
            thread.interrupt();
            try {
                thread.join();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        // completed is set only after muxer.stop, so anything short of that is deleted.
        if (!completed && outputPath != null) {
            new File(outputPath).delete();
        }
    }

    /**
     * Frames the recording has: each slide but the last (which only shows as the end of the
     * transition before it) lasts its duration in seconds at the frame rate.
     */
    long countFrames() {
        long frames = 0;
        // An empty list gives size() - 1 = -1 and 0 frames. Example: three slides of 3 s at 30 fps
        // count only the first two, 2 * 3 * 30 = 180.
        for (int i = 0; i < transitions.size() - 1; i++) {
            frames += (long) transitions.get(i).duration * frameRate;
        }
        return frames;
    }

    /**
     * Tells the listener each new whole percent of the frames written; 100 is left for the end.
     */
    void onFramesWritten(long frames) {
        // Example: 45 of 180 frames gives 25. With totalFrames 0 no progress is sent. Only
        // strictly rising values below 100 are reported.
        int percent = totalFrames > 0 ? (int) (frames * 100 / totalFrames) : 0;
        if (percent > lastPercent && percent < 100) {
            lastPercent = percent;
            if (progressListener != null) progressListener.onProgress(percent, false);
        }
    }

    void onCompleted() {
        completed = true;
        if (progressListener != null) progressListener.onProgress(100, true);
    }

    void onFailed(Exception e) {
        Logger.error(TAG, "recording failed: " + e);
        if (errorCallback != null) errorCallback.onError();
        if (progressListener != null) progressListener.onProgress(100, false);
    }

    /**
     * Draws the next frame into the encoder's input surface. Returns stepFrame's result: 1 while
     * slides remain, 0 after the last frame, below 0 when nothing could be drawn or encoded.
     */
    protected int writeFrame() {
        int ret = stepFrame(false);
        // Swapping submits the frame to the encoder. -2 marks a swap failure, apart from
        // stepFrame's own negatives.
        return EGL14.eglSwapBuffers(eglDisplay, eglSurface) ? ret : -2;
    }

    /**
     * The bitrate (bps) the H.264 encoder is given.
     */
    protected int getVideoBitrate() {
        return videoBitrate;
    }

    private void record() {
        // The slideshow renderer scales the editor's own stickers for the video and leaves them
        // shown; the recording gives them back as they were when it ends.
        Map<TimedSticker, Matrix> stickers = new HashMap<>();
        for (TimedSticker sticker : MediaItemRegistry.getInstance().getItems()) {
            stickers.put(sticker, new Matrix(sticker.sticker.getMatrix()));
        }
        try {
            viewWidth = width;
            viewHeight = height;
            hasVideo = videoBlendPath != null && new File(videoBlendPath).exists();
            setReferenceWidth(previewWidth);
            setOutputConfig(backgroundPath, blurRadius);
            totalFrames = countFrames();
            lastPercent = 0;
            startPlaybackAt(0, null);
            // Order matters: prepareEgl wraps the inputSurface made here, and the GL setup after
            // it needs the context that prepareEgl makes current.
            prepareEncoders();
            prepareEgl();
            setEffectIndex(frameResId);
            setupGl();
            startBlendVideo();
            if (audio != null) audio.start();
            long frames = 0;
            while (!cancelled) {
                awaitSlides();
                // The frame listener only sets the flag; updateTexImage must run here, on the
                // thread whose GL context is current.
                if (blendFrameAvailable) {
                    blendFrameAvailable = false;
                    blendTexture.updateTexImage();
                }
                // Nanoseconds: frame 45 at 30 fps gives 1_500_000_000 (1.5 s).
                EGLExt.eglPresentationTimeANDROID(eglDisplay, eglSurface, frames * 1_000_000_000L / frameRate);
                int ret = writeFrame();
                // Any negative result ends the whole recording through onFailed.
                if (ret < 0) throw new IllegalStateException("frame " + frames + " was not encoded");
                frames++;
                // Draining without waiting after every frame keeps the encoder from running out of
                // output buffers.
                drain(videoCodec, true, false);
                if (audio != null) {
                    // frames is already incremented, so audio is fed up to the end of the frame
                    // just written: 30 frames at 30 fps gives 1_000_000 µs.
                    queueAudio(frames * 1_000_000L / frameRate);
                    drain(audioCodec, false, false);
                }
                onFramesWritten(frames);
                // The last frame (ret 0) is still encoded and counted before leaving.
                if (ret == 0) break;
                if (frameAdvanced) {
                    // The next transition has its own shader program.
                    frameAdvanced = false;
                    currentTransition = transitions.get(currentIndex).transition;
                    releaseGl(false);
                    setupGl();
                }
            }
            // A cancelled run reports neither completion nor failure; finally still releases, and
            // stopRecording deletes the file.
            if (cancelled) return;
            videoCodec.signalEndOfInputStream();
            drain(videoCodec, true, true);
            if (audio != null) {
                while (!audioInputDone && !cancelled) {
                    // Long.MAX_VALUE lets every remaining chunk through, ending with the
                    // end-of-stream buffer.
                    queueAudio(Long.MAX_VALUE);
                    drain(audioCodec, false, false);
                }
                drain(audioCodec, false, true);
            }
            // Starts the muxer even if the audio never reported a format, so a video-only file is
            // still written.
            startMuxer(true);
            muxer.stop();
            // release nulls each player, surface, codec and muxer it frees, so the repeated call
            // in finally skips them. onCompleted comes after, so the listener sees a finished
            // file.
            release();
            if (!cancelled) onCompleted();
        } catch (Exception e) {
            release();
            if (!cancelled) onFailed(e);
        } finally {
            release();
            for (Map.Entry<TimedSticker, Matrix> sticker : stickers.entrySet()) {
                sticker.getKey().sticker.setMatrix(sticker.getValue());
                sticker.getKey().shown = false;
            }
        }
    }

    /**
     * Waits until the loader has the two slides of the next transition.
     */
    private void awaitSlides() throws InterruptedException {
        while (!isReady()) {
            if (cancelled) throw new InterruptedException("stopped");
            // The thread is seen dead before isReady is asked again, so slides loaded just before
            // it ended still count.
            if (renderThread == null || !renderThread.isAlive() && !isReady()) {
                throw new IllegalStateException("the slides could not be loaded");
            }
            Thread.sleep(5);
        }
    }

    private void prepareEncoders() throws Exception {
        MediaFormat format = MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, width, height);
        format.setInteger(MediaFormat.KEY_COLOR_FORMAT, MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface);
        format.setInteger(MediaFormat.KEY_BIT_RATE, getVideoBitrate());
        format.setInteger(MediaFormat.KEY_FRAME_RATE, frameRate);
        // A key frame every second.
        format.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, 1);
        videoCodec = MediaCodec.createEncoderByType(MediaFormat.MIMETYPE_VIDEO_AVC);
        videoCodec.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
        inputSurface = videoCodec.createInputSurface();
        videoCodec.start();
        if (audioSources != null && !audioSources.isEmpty()) {
            audio = new AudioCapture(audioSources);
            // The AAC encoder takes the PCM at the music's own sample rate and channel count. The
            // audio bitrate setting is in kbps; below 96 the audio quality (bps) stands in.
            MediaFormat audioFormat = MediaFormat.createAudioFormat(MediaFormat.MIMETYPE_AUDIO_AAC, audio.sampleRate, audio.channelCount);
            audioFormat.setInteger(MediaFormat.KEY_AAC_PROFILE, MediaCodecInfo.CodecProfileLevel.AACObjectLC);
            // Example: 128 gives 128000 bps. 64 falls back to audioQuality as is.
            audioFormat.setInteger(MediaFormat.KEY_BIT_RATE, audioBitrate >= 96 ? audioBitrate * 1000 : audioQuality);
            audioCodec = MediaCodec.createEncoderByType(MediaFormat.MIMETYPE_AUDIO_AAC);
            audioCodec.configure(audioFormat, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
            audioCodec.start();
        }
        // Created last, so outputPath is opened only after both encoders have started.
        muxer = new MediaMuxer(outputPath, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
    }

    private void prepareEgl() {
        eglDisplay = EGL14.eglGetDisplay(EGL14.EGL_DEFAULT_DISPLAY);
        int[] version = new int[2];
        if (!EGL14.eglInitialize(eglDisplay, version, 0, version, 1)) {
            throw new IllegalStateException("no EGL display");
        }
        int[] attributes = {EGL14.EGL_RED_SIZE, 8, EGL14.EGL_GREEN_SIZE, 8, EGL14.EGL_BLUE_SIZE, 8,
                EGL14.EGL_ALPHA_SIZE, 8, EGL14.EGL_RENDERABLE_TYPE, EGL14.EGL_OPENGL_ES2_BIT,
                EGL_RECORDABLE_ANDROID, 1, EGL14.EGL_NONE};
        EGLConfig[] configs = new EGLConfig[1];
        int[] count = new int[1];
        if (!EGL14.eglChooseConfig(eglDisplay, attributes, 0, configs, 0, 1, count, 0) || count[0] < 1) {
            throw new IllegalStateException("no recordable EGL config");
        }
        eglContext = EGL14.eglCreateContext(eglDisplay, configs[0], EGL14.EGL_NO_CONTEXT,
                new int[]{EGL14.EGL_CONTEXT_CLIENT_VERSION, 2, EGL14.EGL_NONE}, 0);
        // Whatever is drawn here and swapped goes straight into the video encoder.
        eglSurface = EGL14.eglCreateWindowSurface(eglDisplay, configs[0], inputSurface, new int[]{EGL14.EGL_NONE}, 0);
        if (!EGL14.eglMakeCurrent(eglDisplay, eglSurface, eglSurface, eglContext)) {
            throw new IllegalStateException("cannot draw into the encoder's surface");
        }
        // The viewport matches the encoder's size, not the preview's.
        GLES20.glViewport(0, 0, width, height);
    }

    /**
     * The video frame (videoBlendPath) plays muted and looped into the video texture, as in the
     * preview.
     */
    private void startBlendVideo() throws Exception {
        if (!hasVideo) return;
        blendTexture = new SurfaceTexture(videoTexture[0]);
        blendTexture.setOnFrameAvailableListener(texture -> blendFrameAvailable = true);
        blendPlayer = new MediaPlayer();
        blendPlayer.setDataSource(videoBlendPath);
        blendPlayer.setSurface(new Surface(blendTexture));
        blendPlayer.setLooping(true);
        blendPlayer.setVolume(0f, 0f);
        blendPlayer.prepare();
        blendPlayer.start();
    }

    /**
     * Hands the encoder the playlist's PCM up to untilUs; after the last chunk, the end of stream.
     */
    private void queueAudio(long untilUs) throws InterruptedException {
        while (!audioInputDone) {
            if (audioChunk == null) {
                audioChunk = audio.takeChunk();
                audioChunkOffset = 0;
            }
            // A chunk past untilUs is kept in audioChunk for the next call, so no PCM is skipped
            // or reordered.
            if (audioChunk != null && audioChunk.timeUs > untilUs) return;
            int index = audioCodec.dequeueInputBuffer(TIMEOUT_US);
            // With no free input buffer within the timeout, feeding resumes on the next call.
            if (index < 0) return;
            // No chunk left means the capture has ended. The end of stream carries the last
            // timestamp used.
            if (audioChunk == null) {
                audioCodec.queueInputBuffer(index, 0, 0, audioTimeUs, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                audioInputDone = true;
                return;
            }
            ByteBuffer buffer = audioCodec.getInputBuffer(index);
            buffer.clear();
            // A chunk larger than the buffer is split over several buffers, and audioChunkOffset
            // marks where the next part starts.
            int size = Math.min(buffer.remaining(), audioChunk.size - audioChunkOffset);
            buffer.put(audioChunk.data, audioChunkOffset, size);
            // The time is the chunk's start plus the playing time of the bytes already taken. max
            // keeps timestamps from going backwards.
            audioTimeUs = Math.max(audioTimeUs, audioChunk.timeUs + audio.durationUs(audioChunkOffset));
            audioCodec.queueInputBuffer(index, 0, size, audioTimeUs, 0);
            audioChunkOffset += size;
            if (audioChunkOffset >= audioChunk.size) audioChunk = null;
        }
    }

    /**
     * Moves what the encoder has written into the muxer; toEnd waits for its end of stream.
     */
    private void drain(MediaCodec codec, boolean video, boolean toEnd) {
        MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
        while (!cancelled) {
            int index = codec.dequeueOutputBuffer(info, TIMEOUT_US);
            if (index == MediaCodec.INFO_TRY_AGAIN_LATER) {
                // Only toEnd keeps waiting, until end of stream or a cancel.
                if (!toEnd) return;
            } else if (index == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                // Each codec reports its format once, and tracks can only be added before the
                // muxer starts.
                int track = muxer.addTrack(codec.getOutputFormat());
                if (video) videoTrack = track;
                else audioTrack = track;
                startMuxer(false);
            } else if (index >= 0) {
                // Codec config data is already in the format given to addTrack, so it is not
                // written as a sample.
                if ((info.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0) info.size = 0;
                if (info.size > 0) writeSample(video, codec.getOutputBuffer(index), info);
                codec.releaseOutputBuffer(index, false);
                if ((info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) return;
            }
        }
    }

    private void writeSample(boolean video, ByteBuffer data, MediaCodec.BufferInfo info) {
        if (muxerStarted) {
            muxer.writeSampleData(video ? videoTrack : audioTrack, data, info);
            return;
        }
        // The codec reuses its output buffer after releaseOutputBuffer, so a held sample needs its
        // own copy.
        ByteBuffer copy = ByteBuffer.allocate(info.size);
        data.position(info.offset);
        data.limit(info.offset + info.size);
        copy.put(data);
        copy.flip();
        MediaCodec.BufferInfo held = new MediaCodec.BufferInfo();
        // Offset 0 because the copy starts at its own beginning.
        held.set(0, info.size, info.presentationTimeUs, info.flags);
        heldSamples.add(new Object[]{video, copy, held});
    }

    /**
     * Starts the muxer once every track is known (or, at the end, with the tracks there are) and
     * writes the samples held until then.
     */
    private void startMuxer(boolean atEnd) {
        if (muxerStarted) return;
        // With an audio encoder, both tracks are needed before starting. At the end, whatever
        // tracks exist are used.
        if (!atEnd && (videoTrack < 0 || audioCodec != null && audioTrack < 0)) return;
        // A file without a video track is never written.
        if (videoTrack < 0) throw new IllegalStateException("the video encoder wrote nothing");
        muxer.start();
        muxerStarted = true;
        for (Object[] sample : heldSamples) {
            boolean video = (Boolean) sample[0];
            muxer.writeSampleData(video ? videoTrack : audioTrack, (ByteBuffer) sample[1], (MediaCodec.BufferInfo) sample[2]);
        }
        heldSamples.clear();
    }

    private void release() {
        if (blendPlayer != null) {
            blendPlayer.release();
            blendPlayer = null;
        }
        if (audio != null) audio.stop();
        stopThread();
        // GL objects are freed while the context is still current, then it is unbound before the
        // surface and context are destroyed.
        if (eglDisplay != null && eglSurface != null) {
            releaseGl(true);
            if (blendTexture != null) blendTexture.release();
            blendTexture = null;
            EGL14.eglMakeCurrent(eglDisplay, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_CONTEXT);
            EGL14.eglDestroySurface(eglDisplay, eglSurface);
            EGL14.eglDestroyContext(eglDisplay, eglContext);
            EGL14.eglTerminate(eglDisplay);
            eglSurface = null;
        }
        // Released after the EGL surface that wrapped it is gone.
        if (inputSurface != null) {
            inputSurface.release();
            inputSurface = null;
        }
        videoCodec = releaseCodec(videoCodec);
        audioCodec = releaseCodec(audioCodec);
        if (muxer != null) {
            try {
                // An exception from release is only logged, so muxer still becomes null and cannot
                // mask the error that ended the recording.
                muxer.release();
            } catch (RuntimeException e) {
                Logger.error(TAG, "muxer: " + e);
            }
            muxer = null;
        }
    }

    private static MediaCodec releaseCodec(MediaCodec codec) {
        if (codec != null) {
            try {
                codec.stop();
            } catch (RuntimeException ignored) {
                // a codec that failed to start cannot stop
            }
            codec.release();
        }
        return null;
    }
}
