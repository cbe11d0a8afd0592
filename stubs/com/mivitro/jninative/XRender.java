package com.mivitro.jninative;

import android.content.Context;
import android.opengl.EGL14;
import android.opengl.EGLConfig;
import android.opengl.EGLContext;
import android.opengl.EGLDisplay;
import android.opengl.EGLSurface;
import android.view.Surface;

import com.mivitro.core.PlayerListener;
import com.mivitro.core.XSurfaceView;

import java.nio.ByteBuffer;

/**
 * Stand-in for the maker's native renderer and encoder (com.mivitro.jninative, not public), in
 * plain Java: it registers no app, gives neutral placeholder shader texts, hands out direct
 * buffers, runs the render loop on an EGL14 context, and passes an encoded frame on by swapping
 * the current EGL surface (the encoder's input surface during an export).
 */
public final class XRender {
    private static final long FRAME_INTERVAL_MS = 16;

    private final PlayerListener listener;
    private final XSurfaceView view;
    private final Object lock = new Object();
    private Surface surface;
    private boolean surfaceChanged;
    private volatile boolean callbacksBound;
    private boolean paused;
    private boolean stopped;
    private Thread renderThread;

    /** Offscreen: the output surface comes later through nativeSetSurface. */
    public XRender(PlayerListener listener) {
        this(listener, null);
    }

    public XRender(PlayerListener listener, XSurfaceView view) {
        this.listener = listener;
        this.view = view;
    }

    /** There is no native library to load. */
    public static void init(Context context) {
    }

    /** No licence is granted here: always false, "not registered". */
    public static boolean registerApp(String appKey, String signature) {
        return false;
    }

    /**
     * [0] vertex shader, [1] fragment template for String.format with three parts. Both are
     * neutral placeholders (NOTES.md "Hidden strings"): an empty body, and a template that only
     * joins its three parts.
     */
    public static String[] getStringShader() {
        return new String[]{"", "%s\n%s\n%s"};
    }

    public static ByteBuffer allocNativeBuffer(int size) {
        return ByteBuffer.allocateDirect(size);
    }

    /** A direct buffer is freed by the garbage collector once unreferenced. */
    public static void freeNativeBuffer(ByteBuffer buffer) {
    }

    /**
     * Passes on the frame just drawn into the current EGL draw surface by swapping it; callers
     * pass null (the frame is the current framebuffer). Returns 0 on success, else non-zero.
     */
    public static int writeVideoFrame(ByteBuffer pixels) {
        EGLDisplay display = EGL14.eglGetCurrentDisplay();
        EGLSurface drawSurface = EGL14.eglGetCurrentSurface(EGL14.EGL_DRAW);
        if (EGL14.EGL_NO_DISPLAY.equals(display) || EGL14.EGL_NO_SURFACE.equals(drawSurface)) {
            return EGL14.EGL_BAD_SURFACE;
        }
        return EGL14.eglSwapBuffers(display, drawSurface) ? 0 : EGL14.eglGetError();
    }

    /** From now on the loop calls the listener back. */
    public static void initCallbacks(XRender render) {
        render.callbacksBound = true;
    }

    public void nativeSetSurface(Surface surface) {
        synchronized (lock) {
            this.surface = surface;
            surfaceChanged = true;
            lock.notifyAll();
        }
    }

    public void nativeOnStart() {
        synchronized (lock) {
            if (renderThread == null) {
                stopped = false;
                renderThread = new Thread(this::renderLoop, "XRender");
                renderThread.start();
            }
        }
    }

    public void nativeOnResume() {
        synchronized (lock) {
            paused = false;
            lock.notifyAll();
        }
    }

    public void nativeOnPause() {
        synchronized (lock) {
            paused = true;
        }
    }

    /** The owner toggled play/pause: wakes the loop so the change is drawn at once. */
    public void nativeOnPause2() {
        synchronized (lock) {
            lock.notifyAll();
        }
    }

    /** Ends the loop and waits for it. */
    public void nativeOnStop() {
        Thread thread;
        synchronized (lock) {
            stopped = true;
            lock.notifyAll();
            thread = renderThread;
            renderThread = null;
        }
        if (thread != null && thread != Thread.currentThread()) {
            try {
                thread.join();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }

    private Surface target() {
        if (surface != null) {
            return surface;
        }
        return view != null ? view.getHolder().getSurface() : null;
    }

    /**
     * Each round: wait until started, resumed and given a valid surface; then, once the listener
     * is ready, draw with advanceFrame, swap and report onFrameChanged. releaseResources runs last,
     * with the context still current.
     */
    private void renderLoop() {
        EGLDisplay display = EGL14.eglGetDisplay(EGL14.EGL_DEFAULT_DISPLAY);
        int[] version = new int[2];
        EGL14.eglInitialize(display, version, 0, version, 1);
        int[] configAttribs = {EGL14.EGL_RED_SIZE, 8, EGL14.EGL_GREEN_SIZE, 8, EGL14.EGL_BLUE_SIZE, 8,
                EGL14.EGL_ALPHA_SIZE, 8, EGL14.EGL_RENDERABLE_TYPE, EGL14.EGL_OPENGL_ES2_BIT,
                EGL14.EGL_SURFACE_TYPE, EGL14.EGL_WINDOW_BIT, EGL14.EGL_NONE};
        EGLConfig[] configs = new EGLConfig[1];
        EGL14.eglChooseConfig(display, configAttribs, 0, configs, 0, 1, new int[1], 0);
        EGLContext context = EGL14.eglCreateContext(display, configs[0], EGL14.EGL_NO_CONTEXT,
                new int[]{EGL14.EGL_CONTEXT_CLIENT_VERSION, 2, EGL14.EGL_NONE}, 0);
        EGLSurface eglSurface = EGL14.EGL_NO_SURFACE;
        try {
            while (true) {
                Surface target;
                synchronized (lock) {
                    target = target();
                    while (!stopped && (paused || target == null || !target.isValid())) {
                        if (target == null || !target.isValid()) {
                            // A window that went away needs a new EGL surface when it is back.
                            surfaceChanged = true;
                        }
                        lock.wait(FRAME_INTERVAL_MS);
                        target = target();
                    }
                    if (stopped) {
                        break;
                    }
                    if (surfaceChanged && !EGL14.EGL_NO_SURFACE.equals(eglSurface)) {
                        EGL14.eglMakeCurrent(display, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_SURFACE, context);
                        EGL14.eglDestroySurface(display, eglSurface);
                        eglSurface = EGL14.EGL_NO_SURFACE;
                    }
                    surfaceChanged = false;
                }
                if (EGL14.EGL_NO_SURFACE.equals(eglSurface)) {
                    eglSurface = EGL14.eglCreateWindowSurface(display, configs[0], target,
                            new int[]{EGL14.EGL_NONE}, 0);
                    EGL14.eglMakeCurrent(display, eglSurface, eglSurface, context);
                }
                if (callbacksBound && listener.isReady()) {
                    if (!listener.advanceFrame()) {
                        break;
                    }
                    EGL14.eglSwapBuffers(display, eglSurface);
                    listener.onFrameChanged();
                } else {
                    Thread.sleep(FRAME_INTERVAL_MS);
                }
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        } finally {
            listener.releaseResources();
            EGL14.eglMakeCurrent(display, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_CONTEXT);
            if (!EGL14.EGL_NO_SURFACE.equals(eglSurface)) {
                EGL14.eglDestroySurface(display, eglSurface);
            }
            EGL14.eglDestroyContext(display, context);
            EGL14.eglTerminate(display);
        }
    }
}
