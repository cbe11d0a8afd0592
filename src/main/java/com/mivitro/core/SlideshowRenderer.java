/*
 * GLSurfaceView renderer that drives a TransitionRenderer one step per drawn frame. The player is
 * built in initPlayer when the surface is created, using the folder, frame rate and listener
 * stored beforehand, so methods that use the player directly need that surface first. advanceSlide
 * only raises a flag, and the next onDrawFrame turns it into a restart instead of a normal
 * advance, which keeps player calls on the render thread.
 */
package com.mivitro.core;

import android.content.Context;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.util.Log;

import java.util.List;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class SlideshowRenderer implements GLSurfaceView.Renderer {

    private static final String LOG_TAG = VideoSlideshowRenderer.class.getSimpleName();
    private TransitionRenderer slideshowPlayer;
    private ImageSlideshow.Listener listener;
    /**
     * Written by advanceSlide, read and cleared by onDrawFrame.
     */
    private boolean advancePending = false;
    private List<TimelineItem> slides;
    private String imageFolder = null;
    private int frameRate = 25;
    private Context context;
    private int height;
    private int width;

    public SlideshowRenderer(Context context, List<TimelineItem> slides, int w, int h) {
        this.context = context;
        this.slides = slides;
        this.width = w;
        this.height = h;
    }

    /**
     * A finished player is restarted through advanceSlide; otherwise resume is called on it.
     */
    public void togglePlayback() {
        if (slideshowPlayer.isFinished()) {
            advanceSlide();
        } else {
            slideshowPlayer.resume();
        }
    }

    /**
     * The player is created once; folder, rate or listener changed afterwards do not reach it,
     * while start runs again each time the surface is recreated.
     */
    public void initPlayer() {
        if (slideshowPlayer == null) {
            slideshowPlayer = new TransitionRenderer(context, slides, this.width, this.height);
            slideshowPlayer.setSource(imageFolder, frameRate);
            slideshowPlayer.setListener(listener);
        }
        slideshowPlayer.start();
    }

    public void resume() {
        slideshowPlayer.setPlaying(true);
    }

    public void pause() {
        slideshowPlayer.pause();
    }

    public boolean isPaused() {
        return slideshowPlayer.isPlaying();
    }

    public void setViewSize(int w, int h) {
        this.width = w;
        this.height = h;
        slideshowPlayer.setSize(w, h);
    }

    @Override
    public void onDrawFrame(GL10 gl10) {
        if (slideshowPlayer == null) {
            return;
        }
        // A pending restart replaces that frame's advance and is consumed once.
        if (advancePending) {
            slideshowPlayer.restart();
            advancePending = false;
        } else {
            slideshowPlayer.advance();
        }
    }

    @Override
    public void onSurfaceChanged(GL10 gl10, int width, int height) {
        Log.e(LOG_TAG, "onSurfaceChanged");
        GLES20.glViewport(0, 0, width, height);
    }

    @Override
    public void onSurfaceCreated(GL10 gl10, EGLConfig eglConfig) {
        Log.e(LOG_TAG, "onSurfaceCreated");
        GLES20.glClearColor(0, 0, 0, 1);
        // Creating the player here runs it on the render thread once the GL context exists.
        initPlayer();
    }

    public void advanceSlide() {
        if (listener != null) {
            listener.onPlaybackChanged();
        }
        advancePending = true;
        // the restart is done on the following frame drawing call
    }

    public boolean isFinished() {
        return slideshowPlayer.isFinished();
    }

    /**
     * Takes effect only if called before the player is created in initPlayer.
     */
    public void setImageFolder(String folder, int rate) {
        imageFolder = folder;
        frameRate = rate;
    }

    public void setListener(ImageSlideshow.Listener listener) {
        this.listener = listener;
    }

    public void release() {
        slideshowPlayer.destroy();
    }
}
