package app.media;

import android.media.MediaExtractor;
import android.media.MediaFormat;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * Audio of an export: the music clips to be played one after another under the slideshow. start
 * decodes them in turn (RecorderControl) on a thread of its own; takeChunk hands out their PCM in
 * output order.
 */
public class AudioCapture {
    private static final String TAG = "AudioCapture";
    /**
     * A decoder that has reached its end while the output may still grow waits on this lock, then
     * takes latestDurationUs as its new end.
     */
    public static final Object syncLock = new Object();
    /**
     * End of the clip being decoded, in output time (us).
     */
    public static volatile long latestDurationUs = 0;

    private final List<ClipSegment> segments;
    /**
     * At most 8 decoded chunks wait here for takeChunk.
     */
    private final BlockingQueue<RecorderControl.AudioChunk> queue = new ArrayBlockingQueue<>(8);
    private Thread thread;
    private volatile boolean finished = false;
    /**
     * The PCM's sample rate and channel count: those of the audio track of the first clip that can
     * be read (as its decoder, RecorderControl, takes them), else 44100 Hz stereo.
     */
    public int sampleRate = 44100;
    public int channelCount = 2;

    public AudioCapture(List<ClipSegment> segments) {
        this.segments = segments;
        // Only the first clip with a readable audio track counts. A clip that fails to open or has
        // no audio track is skipped, and if none is found the defaults stay.
        for (ClipSegment segment : segments) {
            MediaExtractor extractor = new MediaExtractor();
            try {
                extractor.setDataSource(segment.path);
                for (int i = 0; i < extractor.getTrackCount(); i++) {
                    MediaFormat format = extractor.getTrackFormat(i);
                    if (format.getString(MediaFormat.KEY_MIME).startsWith("audio/")) {
                        sampleRate = format.getInteger(MediaFormat.KEY_SAMPLE_RATE);
                        channelCount = format.getInteger(MediaFormat.KEY_CHANNEL_COUNT);
                        return;
                    }
                }
            } catch (IOException e) {
                Logger.error(TAG, "cannot read " + segment.path + ": " + e);
            } finally {
                extractor.release();
            }
        }
    }

    /**
     * How long size bytes of the PCM play: 2 bytes a sample and channel.
     */
    public long durationUs(long size) {
        // At 44100 Hz stereo, 176400 bytes give 1_000_000 us.
        return size * 1_000_000L / ((long) sampleRate * channelCount * 2);
    }

    /**
     * State of the clip a decoder works on: output times (us) of its start (baseTimeUs), of its
     * end (durationUs) and of its latest chunk (timeUs), and the chunks it has given.
     */
    public static class AudioSyncState {
        public long timeUs;
        public long durationUs;
        public long baseTimeUs;
        public long sampleCount;
        public int syncId;
        public int lastSyncId;
    }

    /**
     * Each clip is decoded from its trim start and loops back there at its trim end until it has
     * played its duration; it starts in output time where the clip before it ended. A clip that
     * cannot be read plays nothing.
     */
    public void start() {
        thread = new Thread(() -> {
            long startMs = 0;
            for (ClipSegment segment : segments) {
                // An interrupt from stop is seen here, between clips.
                if (Thread.currentThread().isInterrupted()) break;
                // End of the clip in output time: after a 3000 ms clip, a 5000 ms clip runs from
                // 3_000_000 to 8_000_000 us.
                latestDurationUs = (startMs + segment.duration) * 1000;
                try {
                    RecorderControl decoder = new RecorderControl(segment.path, segment.startPosition, segment.endPosition, startMs, queue);
                    AudioSyncState track = new AudioSyncState();
                    track.baseTimeUs = startMs * 1000;
                    track.durationUs = latestDurationUs;
                    decoder.setTrack(track);
                    decoder.decodeSafely();
                } catch (IOException | RuntimeException e) {
                    Logger.error(TAG, "cannot decode " + segment.path + ": " + e);
                }
                // Advanced even after a failure, so later clips keep their places and the failed
                // clip's time stays empty.
                startMs += segment.duration;
            }
            // Also set after an interrupt, so takeChunk still ends with null.
            finished = true;
        }, TAG);
        thread.start();
    }

    /**
     * The next chunk of PCM, or null once every clip has been decoded.
     */
    public RecorderControl.AudioChunk takeChunk() throws InterruptedException {
        while (true) {
            // A timed poll lets the loop recheck finished. Chunks queued before finished was set
            // are still returned before null.
            RecorderControl.AudioChunk chunk = queue.poll(10, TimeUnit.MILLISECONDS);
            if (chunk != null) return chunk;
            if (finished && queue.isEmpty()) return null;
        }
    }

    public void stop() {
        // Before start there is no thread, and this does nothing.
        if (thread != null) thread.interrupt();
    }

    /**
     * One music clip of the export: the file, its trim start and end (ms), and how long it plays
     * (ms), which can be shorter or longer than the trim.
     */
    public static class ClipSegment {
        public String path;
        public long startPosition;
        public long endPosition;
        public long duration;

        public ClipSegment(String path, long startPosition, long endPosition, long duration) {
            this.path = path;
            this.startPosition = startPosition;
            this.endPosition = endPosition;
            this.duration = duration;
        }
    }
}
