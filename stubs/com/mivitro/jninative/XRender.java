package com.mivitro.jninative;

import android.content.Context;
import android.opengl.EGL14;
import android.opengl.EGLDisplay;
import android.opengl.EGLSurface;
import android.view.Surface;

import com.mivitro.core.PlayerListener;
import com.mivitro.core.XSurfaceView;

import java.nio.ByteBuffer;

/**
 * Stand-in for the maker's native renderer and encoder (com.mivitro.jninative, not public), in
 * plain Java: it registers no app, gives neutral placeholder shader texts, hands out direct
 * buffers, and passes an encoded frame on by swapping the current EGL surface (the encoder's
 * input surface during an export). The instance side (FramePlayer's native player) is a plain
 * stand-in: it runs no render loop and draws nothing.
 */
public final class XRender {
    public XRender(PlayerListener listener) {
    }

    public XRender(PlayerListener listener, XSurfaceView view) {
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

    public static void initCallbacks(XRender render) {
    }

    public void nativeSetSurface(Surface surface) {
    }

    public void nativeOnStart() {
    }

    public void nativeOnResume() {
    }

    public void nativeOnPause() {
    }

    public void nativeOnPause2() {
    }

    public void nativeOnStop() {
    }
}
