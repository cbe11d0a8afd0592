/*
 * Decodes the audio track of a raw resource or a file with MediaCodec and puts the decoded bytes
 * on a shared BlockingQueue as AudioChunk objects. Each constructor converts times to
 * microseconds, opens a MediaExtractor and calls initDecoder. setTrack must then supply the
 * AudioSyncState before decodeSafely, because decodeLoop reads and writes it for every output
 * buffer. Chunk times come from that state and a measured sample duration, not from the codec.
 * Input past the end recreates the decoder and restarts from the seek point, while a track past
 * its duration either stops decoding or waits on AudioCapture.syncLock.
 */
package app.media;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.os.Build;
import android.util.Log;

import com.mivitro.jninative.XRender;

import java.io.IOException;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.concurrent.BlockingQueue;

public class RecorderControl {
    private static final String TAG = "RecorderControl";
    /**
     * debug mode
     */
    private static final boolean DEBUG = true;
    private static final int WAIT_LIMIT = 300;
    /** timeout for codec dequeue calls */
    private static final long DEQUEUE_TIMEOUT_US = 10000;

    private MediaFormat format;
    private MediaCodec codec;
    private MediaExtractor extractor = null;
    private long startTimeUs = 0;
    private boolean endOfInput = false;
    private BlockingQueue<AudioChunk> queue = null;
    private boolean draining = false;
    /**
     * A value of 0 or less means seek to the start, or no end limit, per the checks in decodeLoop.
     */
    private long seekTimeUs = -1;
    private long endTimeUs = -1;
    private long presentationTimeUs = 0;
    private int sampleRate = 44100;
    AudioCapture.AudioSyncState track;
    /**
     * Time between consecutive compressed samples, from measureSampleDuration; it is -1 when that
     * cannot be measured, and it is the per-chunk time step.
     */
    private int sampleDurationUs = 0;
    private boolean pendingSync = true;

    /**
     * Only the resource's byte range, its start offset and length, is handed to the extractor.
     */
    public RecorderControl(Context context, int sourceResId, long seekPositionMs, long durationMs, long startTimeMs, BlockingQueue<AudioChunk> queue) throws IOException {
        Log.d(TAG, "audio duration: " + durationMs);
        this.endTimeUs = durationMs * 1000;
        this.seekTimeUs = seekPositionMs * 1000;
        this.startTimeUs = startTimeMs * 1000;

        this.extractor = new MediaExtractor();
        AssetFileDescriptor afd = context.getResources().openRawResourceFd(sourceResId);
        this.extractor.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());

        this.queue = queue;

        initDecoder();
    }

    public RecorderControl(String inputFile, long seekPositionMs, long durationMs, long startTimeMs, BlockingQueue<AudioChunk> queue) throws IOException {
        Log.d(TAG, "audio duration: " + durationMs);
        this.endTimeUs = durationMs * 1000;
        this.seekTimeUs = seekPositionMs * 1000;
        this.startTimeUs = startTimeMs * 1000;
        this.extractor = new MediaExtractor();
        this.extractor.setDataSource(inputFile);

        this.queue = queue;

        initDecoder();
    }

    /**
     * Holds one decoded output buffer copied into its own array, together with its track-based
     * time, the discontinuity flag and the extractor's sample flags at copy time.
     */
    public class AudioChunk {
        public byte[] data;
        public int size;
        public long timeUs;
        public boolean discontinuity = false;
        public int flags;

        public AudioChunk(byte[] data, int size, long timeUs, boolean discontinuity, int flags) {
            this.data = data;
            this.size = size;
            this.timeUs = timeUs;
            this.discontinuity = discontinuity;
            this.flags = flags;
        }
    }

    public interface DataSink {
        void onData(byte[] data, int size);
    }

    private synchronized void decodeLoop() throws InterruptedException {
        if (this.codec == null) {
            return;
        }
        draining = true;
        ByteBuffer[] codecInputBuffers = codec.getInputBuffers();
        ByteBuffer[] codecOutputBuffers = codec.getOutputBuffers();

        int index = -1;
        MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
        // Seeking is needed because measureSampleDuration, run inside initDecoder, has already
        // read samples.
        if (seekTimeUs > 0) {
            extractor.seekTo(seekTimeUs, MediaExtractor.SEEK_TO_CLOSEST_SYNC);
        } else {
            extractor.seekTo(0, MediaExtractor.SEEK_TO_CLOSEST_SYNC);
        }
        for (; ; ) {
            // Read data from extractor to decoder
            if (!endOfInput) {
                int inputBufIndex = codec.dequeueInputBuffer(DEQUEUE_TIMEOUT_US);
                if (inputBufIndex >= 0) {
                    ByteBuffer buffer = codecInputBuffers[inputBufIndex];
                    int sampleSize = extractor.readSampleData(buffer, 0);
                    // Input ends when the extractor is exhausted or, with a positive end time,
                    // when the next sample lies past it; an empty buffer flagged END_OF_STREAM
                    // lets the codec flush its output.
                    if (sampleSize < 0 || extractor.getSampleTime() > endTimeUs && endTimeUs > 0) {
                        codec.queueInputBuffer(inputBufIndex, 0, 0, 0,
                                MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                        endOfInput = true;
                    } else {
                        codec.queueInputBuffer(inputBufIndex, 0, sampleSize, extractor.getSampleTime(), 0);
                        extractor.advance();
                    }
                }
            }
            if (index >= 0) {
                ((Buffer) codecOutputBuffers[index]).position(0);
            }
            index = codec.dequeueOutputBuffer(info, DEQUEUE_TIMEOUT_US);
            if (index == MediaCodec.INFO_TRY_AGAIN_LATER) {
                Log.d(TAG, "no audio decoder output buffer");
            } else if (index == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED) {
                codecOutputBuffers = codec.getOutputBuffers();
            } else if (index == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                MediaFormat newFormat = codec.getOutputFormat();
                Log.d(TAG, "audio decoder: output format changed: " + newFormat);
            } else if (index >= 0) {
                // update timestamp
                updateTimestamps();
                boolean discontinuity = false;
                // Once track time passes its duration, a changed sync id or a set pendingSync
                // marks a discontinuity. Otherwise this thread sets pendingSync, waits on
                // AudioCapture.syncLock until notified, then adopts latestDurationUs and keeps
                // decoding.
                if (track.timeUs > track.durationUs) {
                    if (track.syncId != track.lastSyncId || pendingSync) {
                        discontinuity = true;
                    } else {
                        discontinuity = false;
                        pendingSync = true;
                        synchronized (AudioCapture.syncLock) {
                            Log.d(TAG, "waittingg..... 11111");
                            AudioCapture.syncLock.wait();
                            Log.d(TAG, "waittingg..... " + AudioCapture.latestDurationUs + ", old = " + track.durationUs);
                            track.durationUs = AudioCapture.latestDurationUs;
                        }
                    }
                }
                ByteBuffer outBuffer = outputBufferAt(codec, codecOutputBuffers, index);
                // Exactly info.size bytes are copied so the codec buffer can be released right
                // after; queue.put blocks while a bounded queue is full.
                byte[] outData = new byte[info.size];
                outBuffer.get(outData, 0, info.size);
                // The flag is set only when the sync ids match, so a discontinuity from a new sync
                // id goes out unflagged but still ends decoding below.
                queue.put(new AudioChunk(outData, info.size, track.timeUs, discontinuity && track.syncId == track.lastSyncId, extractor.getSampleFlags()));

                codec.releaseOutputBuffer(index, false);
                if (discontinuity) {
                    if (DEBUG) {
                        Log.d(TAG, "terminate audio decoder: ");
                    }
                    releaseCodec();
                    extractor.release();
                    extractor = null;
                    return;
                } else if (info.flags != 0 || extractor.getSampleTime() > endTimeUs && endTimeUs > 0) {
                    try {
                        if (DEBUG) {
                            Log.d(TAG, "loop audio: " + info.flags);
                            Log.d(TAG, "loop audio: " + extractor.getSampleTime());
                            Log.d(TAG, "loop audio: " + endTimeUs);
                            Log.d(TAG, "loop audio duration: " + track.durationUs);
                            Log.d(TAG, "loop audio sampleTime: " + track.timeUs);
                        }
                        releaseCodec();
                        initDecoder();
                        if (this.seekTimeUs > 0) {
                            extractor.seekTo(this.seekTimeUs, MediaExtractor.SEEK_TO_CLOSEST_SYNC);
                        } else {
                            extractor.seekTo(0, MediaExtractor.SEEK_TO_CLOSEST_SYNC);
                        }
                        // the codec was recreated, so start over with its new buffers
                        decodeLoop();
                        return;
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
            if (!draining) {
                decodeLoop();
                return;
            }
        }
    }

    private void updateTimestamps() {
        // Example: baseTimeUs 0 and sampleDurationUs 20000 give 20000 at sampleCount 0 and 40000
        // at sampleCount 1, so the first chunk is stamped one step after the base.
        track.timeUs = track.baseTimeUs + sampleDurationUs + (sampleDurationUs * track.sampleCount);
        track.sampleCount++;
    }

    private void releaseCodec() {
        codec.stop();
        codec.release();
        codec = null;
    }

    public int queuedCount() throws InterruptedException {
        return queue.size();
    }

    /**
     * Any exception, including InterruptedException from a blocked put or wait, releases codec and
     * extractor; the result is always 0.
     */
    public long decodeSafely() {
        try {
            decodeLoop();
        } catch (Exception e) {
            codec.stop();
            codec.release();
            codec = null;
            e.printStackTrace();
            extractor.release();
            extractor = null;
            if (DEBUG) {
                Log.d(TAG, "InterruptedException");
            }
        }
        return 0;
    }

    public AudioChunk takeChunk() throws InterruptedException {
        return queue.take();
    }

    public void setTrack(AudioCapture.AudioSyncState track) {
        this.track = track;
    }

    public int getSampleRate() {
        // Reads from the selected audio track's format, so initDecoder must have run first.
        return format.getInteger(MediaFormat.KEY_SAMPLE_RATE);
    }

    private static ByteBuffer outputBufferAt(MediaCodec codec, ByteBuffer[] codecOutputBuffers, int index) {
        // From API 21 the buffer is fetched by index; older levels use the array from
        // getOutputBuffers.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            return codec.getOutputBuffer(index);
        } else {
            return codecOutputBuffers[index];
        }
    }

    /**
     * Example with sample times 0, 20000 and 40000. The first read stores 0 and advances, leaving
     * lastSampleTime at 0. The second read stores 20000. The third returns 40000 - 20000 = 20000.
     * End of stream, or six reads without a result, gives -1. The native buffer is freed on both
     * return paths.
     */
    private int measureSampleDuration(MediaExtractor extractor) {
        int frameCount = 0;
        int sampleSize = 1024*1024;
        ByteBuffer buffer = XRender.allocNativeBuffer(sampleSize);
        MediaCodec.BufferInfo bufferInfo = new MediaCodec.BufferInfo();
        extractor.seekTo(0, MediaExtractor.SEEK_TO_CLOSEST_SYNC);
        long lastSampleTime = 0;
        while (true) {
            frameCount++;
            bufferInfo.offset = 0;
            bufferInfo.size = extractor.readSampleData(buffer, 0);
            if (bufferInfo.size < 0) {
                bufferInfo.size = 0;
                break;
            }
            if (frameCount > 5) {
                break;
            }
            Log.d(TAG, "getSampleTime = " + extractor.getSampleTime());
            if (lastSampleTime == 0) {
                lastSampleTime = extractor.getSampleTime();
                extractor.advance();
            } else {
                int sampleDuration = (int)(extractor.getSampleTime() - lastSampleTime);
                XRender.freeNativeBuffer(buffer);
                return sampleDuration;
            }
        }

        XRender.freeNativeBuffer(buffer);
        return -1;
    }

    /**
     * Picks the first track whose MIME type starts with "audio/" and configures a decoder for it
     * with no surface or crypto. When called from a constructor or after releaseCodec, codec
     * starts null, so the check below fails only if no audio track exists.
     */
    public void initDecoder() throws IOException {
        int numTracks = extractor.getTrackCount();
        if (DEBUG) {
            Log.d(TAG, "numTracks: " + numTracks);
        }
        for (int i = 0; i < numTracks; ++i) {
            MediaFormat format = extractor.getTrackFormat(i);
            String mime = format.getString(MediaFormat.KEY_MIME);
            if (mime.startsWith("audio/")) {
                extractor.selectTrack(i);
                codec = MediaCodec.createDecoderByType(mime);
                codec.configure(format, null, null, 0);
                this.format = format;
                break;
            }
        }
        if (codec == null) {
            throw new IllegalArgumentException("No decoder for file format");
        }
        sampleRate = getSampleRate();
        // The measurement moves the extractor's read position, so each caller seeks before feeding
        // input.
        sampleDurationUs = measureSampleDuration(extractor);

        Log.d(TAG, "sampleRate = " + sampleRate + ", audioSample = " + sampleDurationUs);
        codec.start();
        // Cleared so that after a restart the new codec is fed input again.
        endOfInput = false;
    }
}
