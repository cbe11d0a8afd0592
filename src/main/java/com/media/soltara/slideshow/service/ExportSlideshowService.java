/*
 * Runs a slideshow export as a started foreground service. An ACTION_START_ENCODE intent
 * configures an EncoderThread from intent extras and settings, starts it, and waits until its
 * looper handler exists. The recorder then reports through onProgress, which drives the
 * notification and the messages to SaveActivity's handler, and at 100 percent saves or discards
 * the result. ACTION_STOP_ENCODE, sent by StopReceiver from the notification's stop button, and
 * the end of onProgress both post a shutdown to the encoder thread. That thread stops recording,
 * quits its looper and stops the service. The finished flag, shared by these paths, keeps later
 * errors from being reported once an outcome is set.
 */
package com.media.soltara.slideshow.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;

import androidx.annotation.Nullable;
import androidx.core.app.NotificationCompat;

import com.media.soltara.slideshow.MusicPlaylist;
import com.media.soltara.slideshow.ui.PreviewActivity;
import com.media.soltara.slideshow.ui.SaveActivity;
import com.videoeffect.slideshow.videomaker.love.R;
import com.mivitro.core.TransitionTimeline;

import java.io.File;
import java.lang.ref.WeakReference;

import app.media.BaseRecorder;
import app.media.Logger;
import app.media.MediaUtils;
import app.media.MemoryUtils;
import app.media.SettingsStore;
import app.media.ScreenRecorder;
import app.media.Video;
import app.media.VideoDraftDatabase;
import app.media.VideoEncoder;

public class ExportSlideshowService extends Service implements ScreenRecorder.ProgressListener {
    private static final String TAG = ExportSlideshowService.class.getSimpleName();

    public static final String ACTION_START_ENCODE = "com.mivitro.ACTION_START_ENCODE";
    public static final String ACTION_STOP_ENCODE = "com.mivitro.ACTION_STOP_ENCODE";
    private NotificationManager notificationManager;
    /**
     * One id serves startForeground, the progress updates and cancel, so each update replaces the
     * foreground notification in place.
     */
    private Integer notificationId = 121;
    private NotificationCompat.Builder notificationBuilder;
    private static final String CHANNEL_ID = "SlideshowExport";
    private EncoderThread encoder = null;
    private Video exportInfo;
    private boolean finished = false;
    /**
     * Draft being exported, taken from the start intent. It is static so other classes can read
     * it, and onDestroy resets it to 0.
     */
    public static int draftId = 0;

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // The service is only started through onStartCommand; binding is not supported.
        return null;
    }

    private void createNotificationChannel() {
        // Notification channels exist only from API 26 on, and older versions ignore the channel
        // id given to the builder. Low importance with no lights or vibration keeps the progress
        // updates quiet.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            int importance = NotificationManager.IMPORTANCE_LOW;
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID, getString(R.string.love_video_maker), importance);
            channel.enableLights(false);
            channel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
            channel.enableVibration(false);
            notificationManager.createNotificationChannel(channel);
        }
    }

    private void startEncode(Intent intent) {
        finished = false;
        // recorderType 0 selects ScreenRecorder and any other value selects VideoEncoder, as
        // decided in the EncoderThread constructor.
        int recorderType = SettingsStore.getEncoderType(this);
        int videoHeight = intent.getIntExtra("video_height", 720);
        // With an empty timeline no encoder is created, and onStartCommand stops the service.
        if (TransitionTimeline.getInstance().size() <= 0) {
            return;
        }
        draftId = intent.getIntExtra("draft_id", 0);
        String videoBlendPath = intent.getStringExtra("video_blend_path");
        // The callback reports an export error to SaveActivity only while no outcome is set, then
        // sets finished. So after a user stop or a completed export it reports nothing.
        encoder = new EncoderThread(this, recorderType, videoBlendPath, () -> {
            Logger.debug("Encoder", " onErooorrrrrrrrrrrrrrrrrrrr");
            if (encoder != null && !finished) {
                Message message = new Message();
                message.what = SaveActivity.MSG_EXPORT_ERROR;
                if (SaveActivity.handler != null) {
                    SaveActivity.handler.sendMessage(message);
                }
                finished = true;
            }
        });
        exportInfo = new Video();
        exportInfo.title = intent.getStringExtra("video_title");
        exportInfo.path = intent.getStringExtra("video_path");
        exportInfo.createdAt = System.currentTimeMillis();
        // Width and height default to 1280x720 when the extras are absent, and resolution is
        // stored as text in that same form.
        encoder.videoWidth = intent.getIntExtra("video_width", 1280);
        encoder.videoHeight = videoHeight;
        exportInfo.resolution = encoder.videoWidth + "x" + encoder.videoHeight;
        encoder.videoPath = exportInfo.path;
        // The setting is scaled by one million, so a setting of 8 gives 8000000.
        encoder.bitrate = SettingsStore.getVideoBitrate(ExportSlideshowService.this) * 1000000;
        Logger.log("xxxx video bitrate: " + encoder.bitrate);
        encoder.audioBitrate = SettingsStore.getAudioBitrate(ExportSlideshowService.this);
        encoder.mediaEncoder.setPreviewWidth(intent.getIntExtra("preview_video_width", 1080));
        encoder.mediaEncoder.setWatermark(intent.getBooleanExtra("has_watermark", false));
        encoder.mediaEncoder.setSize(encoder.videoWidth, encoder.videoHeight);
        int frameResId = intent.getIntExtra("frame_res_id", -1);
        encoder.mediaEncoder.setFrameResId(frameResId);
        int audioQuality = SettingsStore.getAudioQuality(ExportSlideshowService.this);
        // Values below 96 fall back to 128 before scaling by a thousand, so 64 becomes 128000 and
        // 192 becomes 192000.
        if (audioQuality < 96) audioQuality = 128;
        audioQuality *= 1000;
        encoder.mediaEncoder.setEncodingParams(encoder.bitrate, encoder.audioBitrate, audioQuality);
        encoder.mediaEncoder.setFrameRate(SettingsStore.getFrameRate(ExportSlideshowService.this));
        encoder.mediaEncoder.setAudioSources(MusicPlaylist.getInstance().getTrimmedSegments());
        String bgrImagePath = intent.getStringExtra("background_image_path");
        int radius_blur = intent.getIntExtra("radius_blur", 25);
        encoder.mediaEncoder.setBackgroundBlur(bgrImagePath, radius_blur);
        encoder.start();
        // Blocks until run() has created the RenderHandler, so getRenderHandler is non-null for
        // the stop path and for onProgress. Recording itself may still be starting.
        encoder.awaitReady();
    }

    /**
     * Handler on the encoder thread's looper that carries shutdown and frame requests onto that
     * thread. It holds the encoder weakly so queued messages do not keep the EncoderThread
     * reachable, and it drops messages once the thread is gone.
     */
    private static class RenderHandler extends Handler {
        private static final int MSG_PING = 0;
        private static final int MSG_PROGRESS = 1;
        private static final int MSG_FRAME = 2;
        private static final int MSG_SHUTDOWN = 5;
        private WeakReference<EncoderThread> encoderRef;

        RenderHandler(EncoderThread encoder) {
            encoderRef = new WeakReference<>(encoder);
        }

        public void ping() {
            sendMessage(obtainMessage(MSG_PING));
        }

        @Override
        public void handleMessage(Message msg) {
            int what = msg.what;
            EncoderThread encoder = encoderRef.get();
            if (encoder == null) {
                Logger.log(TAG, "RenderHandler.handleMessage: weak ref is null");
                return;
            }
            switch (what) {
                case MSG_FRAME:
                    // Rebuilds the 64-bit timestamp from the two halves that sendFrame packed. The
                    // mask matters: for 3000000000 us the low half is the negative int
                    // -1294967296, and without the mask sign extension would fill the high 32 bits
                    // with ones.
                    long timestampUsec = (long) msg.arg1 << 32 | (((long) msg.arg2 & 0xffffffffL));
                    encoder.handleFrame(timestampUsec);
                    break;
                case MSG_SHUTDOWN:
                    encoder.shutdown();
                    break;
                default:
                    throw new RuntimeException("unknown message " + what);
            }
        }

        public void sendProgress(int progress, int done) {
            sendMessage(obtainMessage(MSG_PROGRESS, progress, done));
        }

        public void sendFrame(long presentationTimeUsec) {
            // Message arguments are ints, so the timestamp is split. For 5000000000 us, arg1
            // carries the high half 1 and arg2 carries the low half 705032704.
            sendMessage(obtainMessage(MSG_FRAME, (int) (presentationTimeUsec >> 32),
                    (int) presentationTimeUsec));
        }

        void sendShutdown() {
            sendMessage(obtainMessage(MSG_SHUTDOWN));
        }
    }

    /**
     * Thread that owns a Looper and the recorder. The service writes its fields and the
     * mediaEncoder settings before start(), and after awaitReady talks to it only through its
     * RenderHandler.
     */
    private static class EncoderThread extends Thread {

        private Context context;
        private BaseRecorder mediaEncoder;
        private final Object lock = new Object();
        private boolean ready = false;
        int videoWidth = 1280;
        int videoHeight = 720;
        int bitrate;
        int audioBitrate;
        File outputFile = null;
        String videoPath;
        private volatile RenderHandler renderHandler;

        EncoderThread(Context context, int recorderType, String videoBlendPath, ScreenRecorder.ErrorCallback errorCallback) {
            this.context = context;
            // Only ScreenRecorder receives the error callback; it is not passed to VideoEncoder.
            if (recorderType == 0) {
                mediaEncoder = new ScreenRecorder(context, videoBlendPath, errorCallback);
            } else {
                mediaEncoder = new VideoEncoder(context, videoBlendPath);
            }
        }

        /**
         * Runs on the encoder thread, through MSG_SHUTDOWN or handleFrame. Quitting this thread's
         * looper lets run() return and end the thread. stopSelf then tears down the service, whose
         * onDestroy resets draftId and removes the notification.
         */
        private void shutdown() {
            Logger.log(TAG, "shutdown");
            mediaEncoder.stopRecording();
            Looper.myLooper().quit();
            if (context instanceof Service) {
                ((Service) context).stopSelf();
            }
        }

        @Override
        public void run() {
            // prepare must come before the Handler is created, because the Handler binds to the
            // current thread's looper.
            Looper.prepare();
            renderHandler = new ExportSlideshowService.RenderHandler(this);
            // ready is set under the lock, so awaitReady cannot miss the notify between its check
            // and its wait.
            synchronized (lock) {
                ready = true;
                lock.notify();    // signal awaitReady()
            }
            // The parent directories of the output path are created first so the recorder can open
            // the file.
            File file = new File(videoPath).getParentFile();
            if (!file.exists()) {
                file.mkdirs();
            }
            outputFile = new File(videoPath);
            mediaEncoder.startRecording(outputFile.getAbsolutePath());
            // The thread stays here, processing RenderHandler messages, until shutdown quits the
            // looper.
            Looper.loop();
        }

        void awaitReady() {
            synchronized (lock) {
                // The loop guards against spurious wakeups. An interrupt is swallowed and waiting
                // continues, so this returns only once ready is true.
                while (!ready) {
                    try {
                        lock.wait();
                    } catch (InterruptedException ie) { }
                }
            }
        }

        RenderHandler getRenderHandler() {
            return renderHandler;
        }

        /**
         * A frame message shuts the encoder down, the same as MSG_SHUTDOWN.
         */
        void handleFrame(long timestampUsec) {
            shutdown();
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        createNotificationChannel();
    }

    @Override
    public void onDestroy() {
        draftId = 0;
        // Cancel and stopForeground remove the notification whether the service ended by success,
        // failure, user stop or an empty timeline.
        notificationManager.cancel(notificationId);
        stopForeground(true);
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent, or one without an action, is ignored. START_NOT_STICKY means the system
        // does not restart the service with a null intent after killing it.
        if (intent != null && intent.getAction() != null) {
            String action = intent.getAction();
            switch (action) {
                case ACTION_START_ENCODE:
                    startEncode(intent);
                    // Called after startEncode so the foreground notification is built after
                    // setup; when startEncode made no encoder there is nothing to export.
                    if (encoder == null) {
                        stopSelf();
                        break;
                    }
                    startForeground(notificationId, buildNotification());
                    break;
                case ACTION_STOP_ENCODE:
                    // While an export runs, shutdown is posted to the encoder thread, which stops
                    // the service itself. Setting finished keeps the error callback and later
                    // progress from being reported. Otherwise there is nothing to stop, and the
                    // service ends at once.
                    if (encoder != null && !finished) {
                        encoder.getRenderHandler().sendShutdown();
                        finished = true;
                        stopForeground(true);
                    } else {
                        stopSelf();
                    }
                    break;
            }
        }
        return START_NOT_STICKY;
    }

    private void updateNotificationProgress(int progress) {
        if (!finished) {
            // A maximum of 100 with determinate progress maps percent straight onto the bar. The
            // update is skipped once finished, so a late callback cannot repost the notification
            // after stopForeground.
            notificationBuilder.setProgress(100, progress, false);
            notificationManager.notify(notificationId, notificationBuilder.build());
        }
    }

    private Notification buildNotification() {
        // The stop button broadcasts to StopReceiver, which sends ACTION_STOP_ENCODE back to this
        // service. Request codes 1 and 0 keep the stop and open pending intents distinct, and
        // FLAG_UPDATE_CURRENT updates a matching existing one.
        Intent intent = new Intent(this, StopReceiver.class);
        intent.setAction(ACTION_STOP_ENCODE);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(this, 1, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        // The builder is kept in a field so that updateNotificationProgress can change only the
        // progress and rebuild.
        notificationBuilder = new NotificationCompat.Builder(getApplicationContext(), CHANNEL_ID);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            notificationBuilder.setSmallIcon(R.drawable.ic_notification_export);
        } else {
            notificationBuilder.setSmallIcon(R.mipmap.ic_launcher);
        }

        notificationBuilder.setContentTitle(getString(R.string.love_video_maker))
                .setContentText(getString(R.string.exporting_video))
                .setPriority(NotificationCompat.PRIORITY_MIN)
                .setOngoing(true)
                .addAction(R.drawable.ic_stop, getString(R.string.stop), pendingIntent)
                .setProgress(100, 0, false);
        Intent openIntent = new Intent(this, SaveActivity.class);
        PendingIntent contentIntent = PendingIntent.getActivity(this, 0, openIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        notificationBuilder.setContentIntent(contentIntent);
        return notificationBuilder.build();
    }

    @Override
    public void onProgress(int percent, boolean done) {
        Logger.log(TAG, "movie exporting: " + percent + " done:" + done);
        // At 100 percent the done flag decides between saving the export and discarding it. Both
        // branches then shut down the encoder thread.
        if (percent >= 100) {
            if (done) {
                // finished is set first, so the error callback and progress updates are ignored
                // from here on.
                finished = true;
                Message message = new Message();
                message.what = SaveActivity.MSG_PROGRESS;
                message.arg1 = percent;
                stopForeground(true);
                // The stored entry gets the duration measured from the written file. Then the
                // draft is marked exported, and receivers of action_reload_draft are told to
                // refresh.
                exportInfo.duration = MediaUtils.getVideoDuration(exportInfo.path);
                VideoDraftDatabase.getInstance(this).insertVideo(this, exportInfo);
                if (SaveActivity.handler != null) {
                    SaveActivity.handler.sendMessage(message);
                }
                SettingsStore.saveString(this, "pref_video_export_path", null);
                VideoDraftDatabase.getInstance(this).markDraftExported(draftId);
                sendBroadcast(new Intent("action_reload_draft"));
                PreviewActivity.sDraftDiscarded = false;
                PreviewActivity.pendingDraftIds.clear();
            } else {
                Logger.log(TAG, " xxx failed export");
                // The error goes to SaveActivity only if nothing has been reported yet, so not
                // after the error callback or a user stop. The partial output file is deleted
                // either way.
                if (!finished && SaveActivity.handler != null) {
                    SaveActivity.handler.sendEmptyMessage(SaveActivity.MSG_EXPORT_ERROR);
                }
                finished = true;
                if (encoder != null && encoder.outputFile != null) {
                    encoder.outputFile.delete();
                    Logger.log(TAG, " xxx failed export delete file creating");
                }
            }
            if (encoder != null) {
                encoder.getRenderHandler().sendShutdown();
            }
        } else {
            Message message = new Message();
            updateNotificationProgress(percent);
            // Below 100 percent, free memory at or under the limit is reported instead of
            // progress, with the same percent in arg1.
            long free = MemoryUtils.getFreeMemory();
            if (free <= 10485760L) {            // 10 MB
                message.what = SaveActivity.MSG_NOT_ENOUGH_MEMORY;
                message.arg1 = percent;
                if (SaveActivity.handler != null) {
                    SaveActivity.handler.sendMessage(message);
                }
            } else {
                message.what = SaveActivity.MSG_PROGRESS;
                message.arg1 = percent;
                if (SaveActivity.handler != null) {
                    SaveActivity.handler.sendMessage(message);
                }
            }
        }
    }

}
