/*
 * GLSurfaceView renderer that drives an ImageSlideshow and, once a media path is set, a muted,
 * looping ExoPlayer whose frames go through a SurfaceTexture into the slideshow's videoTexture.
 * Seek, slide-load and frame-decoration requests are only stored in pending fields and applied at
 * the start of the next onDrawFrame, on the GL thread. hasAudio gates every media player call and
 * is set by setAudioPath or setMediaPath. The slideshow is created in onSurfaceCreated, so methods
 * that call it directly need the surface to exist first.
 */
package com.mivitro.core;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.net.Uri;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.Surface;

import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.source.LoopingMediaSource;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;

import java.io.File;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

import media.CacheDirs;
import media.MediaDataSourceFactory;

public class VideoSlideshowRenderer implements GLSurfaceView.Renderer, SurfaceTexture.OnFrameAvailableListener {

    private static final String LOG_TAG = VideoSlideshowRenderer.class.getSimpleName();
    private ImageSlideshow slideshowPlayer;
    private boolean pendingSlideLoad = false;
    private int pendingSlideIndex = 0;
    /**
     * -1 means no seek is waiting; onDrawFrame resets it to -1 after applying one.
     */
    private long pendingSeekTime = -1;
    private int viewWidth;
    private int viewHeight;
    private Context context;
    private String mediaPath;
    private String imageFolder;
    private int frameRate = 25;
    private ImageSlideshow.Listener listener;
    private SimpleExoPlayer mediaPlayer = null;
    private SurfaceTexture surfaceTexture;
    /**
     * Raised by onFrameAvailable and cleared when onDrawFrame latches the frame with
     * updateTexImage.
     */
    private boolean frameAvailable = false;
    private boolean wasSeeking = false;
    /**
     * Frame decoration (index into FrameSpec.getFrames(), -1 for none) waiting to be applied on the
     * render thread.
     */
    private int pendingEffectIndex = -1;
    private boolean pendingEffect = false;

    /**
     * True while a non-empty media path is set; it starts false, so the constructor does not
     * prepare a player.
     */
    private boolean hasAudio = false;

    public VideoSlideshowRenderer(Context context, int w, int h) {
        this.context = context;
        this.viewWidth = w;
        this.viewHeight = h;
        if (hasAudio) {
            prepareMediaPlayer();
        }
    }

    /**
     * The player is set to null so the next prepareMediaPlayer builds a fresh one.
     */
    private void releaseMediaPlayer() {
        mediaPlayer.setPlayWhenReady(false);
        mediaPlayer.stop();
        mediaPlayer.release();

        mediaPlayer = null;
    }

    /**
     * Builds the player only if none exists, then sets single-item repeat, zero volume and normal
     * speed and prepares the file at mediaPath as a looping progressive source cached under the
     * "Slideshow" cache subfolder; any exception is logged and not rethrown.
     */
    private void prepareMediaPlayer() {
        try {
            if (mediaPlayer == null) {
                mediaPlayer = new SimpleExoPlayer.Builder(this.context,
                        new com.google.android.exoplayer2.DefaultRenderersFactory(this.context))
                        .setTrackSelector(new DefaultTrackSelector(this.context)).setLoadControl(new com.google.android.exoplayer2.DefaultLoadControl()).build();
            }
            mediaPlayer.setRepeatMode(Player.REPEAT_MODE_ONE);
            mediaPlayer.setVolume(0.0f);
            mediaPlayer.setPlaybackParameters(new PlaybackParameters(1.0f));
            LoopingMediaSource mediaSource = new LoopingMediaSource(
                    new ProgressiveMediaSource.Factory(new MediaDataSourceFactory(context, CacheDirs.getSubDir(context, "Slideshow"))).createMediaSource(com.google.android.exoplayer2.MediaItem.fromUri(Uri.fromFile(new File(this.mediaPath))))
            );
            mediaPlayer.prepare(mediaSource);
        } catch (Exception exp) {
            Log.e(LOG_TAG, exp.getMessage(), exp);
        }
    }

    /**
     * The slideshow is built once, with hasAudio passed as its video flag, and a frame is rendered
     * on every surface creation.
     */
    private void initSlideshow() {
        if (slideshowPlayer == null) {
            slideshowPlayer = new ImageSlideshow(context, this.viewWidth, this.viewHeight, hasAudio);
            slideshowPlayer.setOutputConfig(imageFolder, frameRate);
            slideshowPlayer.setListener(this.listener);
        }
        slideshowPlayer.renderFrame();
    }

    /**
     * A finished slideshow is queued to reload from slide 0; otherwise ImageSlideshow.pause starts
     * its clock; the media player is set to play in either case.
     */
    public void pauseOrReplay() {
        if (slideshowPlayer.isFinished()) {
            seekToSlide(0);
        } else {
            slideshowPlayer.pause();
        }
        if (hasAudio) {
            mediaPlayer.setPlayWhenReady(true);
        }
    }

    /**
     * setPaused(true) marks the slideshow as playing without shifting segmentStartTime.
     */
    public void resume() {
        slideshowPlayer.setPaused(true);
        if (hasAudio) {
            try {
                mediaPlayer.setPlayWhenReady(true);
            } catch (Exception exp) {
                Log.e(LOG_TAG, "media player prepare failed");
            }
        }

    }

    /**
     * ImageSlideshow.resume stops the slideshow clock and records the pause time.
     */
    public void pause() {
        if (hasAudio)
        mediaPlayer.setPlayWhenReady(false);
        slideshowPlayer.resume();
        if (hasAudio) {
            mediaPlayer.setPlayWhenReady(false);
        }
    }

    public boolean isPaused() {
        return slideshowPlayer.isPaused();
    }

    @Override
    public void onDrawFrame(GL10 gl10) {
        if (slideshowPlayer == null) {
            return;
        }
        // A pending seek runs before a pending slide load, so if both are queued the load decides
        // the shown slide.
        if (this.pendingSeekTime >= 0) {
            this.slideshowPlayer.seekToTime(this.pendingSeekTime);
            this.pendingSeekTime = -1;
        }
        if (pendingEffect) {
            pendingEffect = false;
            slideshowPlayer.setEffectIndex(pendingEffectIndex);
        }
        // A frame that loads a slide does not tick playback.
        if (pendingSlideLoad) {
            slideshowPlayer.loadSlide(pendingSlideIndex);
            pendingSlideLoad = false;
        } else {
            boolean isSlideFinished;
            // Latching and ticking share the lock on this renderer; a frame is latched only when a
            // new one has arrived, the slideshow is not finished and wasSeeking is false.
            if (hasAudio && surfaceTexture != null) {
                synchronized (this) {
                    if (!slideshowPlayer.isFinished() && frameAvailable && !wasSeeking) {
                        surfaceTexture.updateTexImage();
                        frameAvailable = false;
                    }
                    // When tickPlayback reports the slide finished, reloadSlide rebuilds GL for
                    // the current index.
                    isSlideFinished = slideshowPlayer.tickPlayback();
                    if (isSlideFinished) {
                        slideshowPlayer.reloadSlide();
                    }
                }
            } else {
                isSlideFinished = slideshowPlayer.tickPlayback();
                if (isSlideFinished) {
                    slideshowPlayer.reloadSlide();
                }
            }
        }
    }

    @Override
    public void onFrameAvailable(SurfaceTexture surfaceTexture) {
        frameAvailable = true;
    }

    @Override
    public void onSurfaceChanged(GL10 gl10, int width, int height) {
        Log.e(LOG_TAG, "onSurfaceChanged : " + width + ", height = " + height);
        GLES20.glViewport(0, 0, width, height);
    }

    @Override
    public void onSurfaceCreated(GL10 gl10, EGLConfig eglConfig) {
        Log.e(LOG_TAG, "onSurfaceCreated");
        GLES20.glClearColor(0, 0, 0, 1);
        initSlideshow();
        if (hasAudio) {
            // The texture wraps videoTexture[0], so it can be made only after initSlideshow has
            // created the slideshow.
            surfaceTexture = new SurfaceTexture(slideshowPlayer.videoTexture[0]);
            surfaceTexture.setOnFrameAvailableListener(this);
            // Attaching the Surface to the player is posted to the main thread's looper.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    Surface surface = new Surface(surfaceTexture);
                    mediaPlayer.setVideoSurface(surface);
                }
            });
        }
    }

    public void pauseMedia() {
        if (hasAudio) {
            mediaPlayer.setPlayWhenReady(false);
        }
    }

    public boolean isFinished() {
        return slideshowPlayer.isFinished();
    }

    /**
     * Prepares the player but does not create the SurfaceTexture or attach a video surface.
     */
    public void setAudioPath(String path) {
        mediaPath = path;
        if (TextUtils.isEmpty(path)) {
            hasAudio = false;
        } else {
            hasAudio = true;
            prepareMediaPlayer();
        }
    }

    /**
     * Needs the slideshow to exist; an empty path tears down the texture and player and clears
     * hasVideo, and any other path rebuilds the player and attaches a new Surface on
     * videoTexture[0] right away.
     */
    public void setMediaPath(String path) {
        mediaPath = path;
        if (TextUtils.isEmpty(mediaPath)) {
            hasAudio = false;
            slideshowPlayer.hasVideo = false;
            if (surfaceTexture != null) {
                surfaceTexture.release();
                surfaceTexture = null;
            }
            if (mediaPlayer != null) {
                releaseMediaPlayer();
            }
        } else {
            hasAudio = true;
            // The old texture is released only when a player already existed.
            if (mediaPlayer != null) {
                if (surfaceTexture != null) {
                    surfaceTexture.release();
                    surfaceTexture = null;
                }
                releaseMediaPlayer();
            }
            prepareMediaPlayer();
            slideshowPlayer.hasVideo = true;
            if (surfaceTexture == null) {
                surfaceTexture = new SurfaceTexture(slideshowPlayer.videoTexture[0]);
                surfaceTexture.setOnFrameAvailableListener(this);
            }
            Surface surface = new Surface(surfaceTexture);
            mediaPlayer.setVideoSurface(surface);
        }
    }

    public long getPosition() {
        return slideshowPlayer.getTotalPlayed();
    }

    public void setViewSize(int w, int h) {
        viewWidth = w;
        viewHeight = h;
        slideshowPlayer.setViewSize(w, h);
    }

    /**
     * Applied at once if the slideshow exists, otherwise kept for initSlideshow.
     */
    public void setImageFolder(String folder, int rate) {
        imageFolder = folder;
        frameRate = rate;
        if (slideshowPlayer != null) {
            slideshowPlayer.setOutputConfig(imageFolder, frameRate);
        }
    }

    /**
     * Draws the frame decoration at index over the preview (-1 for none), from the next frame on.
     */
    public void setEffectIndex(int index) {
        pendingEffectIndex = index;
        pendingEffect = true;
    }

    public void setListener(ImageSlideshow.Listener listener) {
        this.listener = listener;
     }

    /**
     * Fits a w:h view into sw:sh; for 1920x1080 into 1080x1080, rate 1.778 > 1.0 gives sx = 1.0
     * and sy ≈ 0.56; the factors go only into the logged shader line, and 0 is returned.
     */
    public static float computeScale(int w, int h, int sw, int sh) {

        float rate = ((float) w) / (float) h;
        float rate1 = ((float) sw) / (float) sh;
        float sx = 1.0f;
        float sy = 1.0f;
        if (rate > rate1) {
            sy = rate1 / rate;
        } else {
            sx = rate / rate1;
        }

        String shader = String.format(
                "lowp vec4 ScaleFact = vec4(%.2f, %.2f, 0.0, 1.0);",
                sx, sy);
        Log.d("xxx", shader);
        return 0;
    }

    /**
     * The slide load waits for the next frame, but the media player seeks at once to the slide's
     * start time from TransitionTimeline.
     */
    public void seekToSlide(int index) {
        if (listener != null) {
            listener.onPlaybackChanged();
        }
        this.pendingSlideLoad = true;
        this.pendingSlideIndex = index;
        if (hasAudio) {
            long startTime = TransitionTimeline.getInstance().getStartTime(index);
            mediaPlayer.seekTo(startTime);
            wasSeeking = false;
        }
    }

    public void seekToTime(long position) {
        if (listener != null) {
            listener.onPlaybackChanged();
        }
        this.pendingSeekTime = position;
        if (hasAudio) {
            long total = TransitionTimeline.getInstance().getTotalDuration();
            // Wraps the position into one loop of the timeline; with a 20000 ms total, 45000 ms
            // seeks the player to 5000 ms.
            position = position % total;
            mediaPlayer.seekTo(position);
        }
    }

    public void release() {
        if (hasAudio) {
            releaseMediaPlayer();
        }
        // The slideshow exists only once the surface has been created.
        if (slideshowPlayer != null) {
            // The slideshow's thread is stopped before reset releases its GL resources.
            slideshowPlayer.stopThread();
            slideshowPlayer.reset();
        }
    }
}
