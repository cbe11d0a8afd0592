package app.media;

import android.opengl.GLES20;
import android.util.Log;

import java.util.Arrays;

/**
 * GL helpers of the slideshow renderer, and the transition shader texts.
 */
public class GeometryUtils {
    private static final String TAG = "GeometryUtils";

    /**
     * Two triangles covering the whole clip space, as x, y pairs for glDrawArrays(GL_TRIANGLES,
     * 0, 6).
     */
    public static float[] createVertexCoords() {
        // Both triangles run counter-clockwise, so back-face culling with the default front face
        // keeps them.
        return new float[]{
                -1f, -1f, 1f, -1f, -1f, 1f,
                -1f, 1f, 1f, -1f, 1f, 1f};
    }

    /**
     * Logs the last GL error, if any; drawing goes on.
     */
    public static void checkGlError() {
        // glGetError reports one error per call, so others raised earlier can remain for the next
        // check.
        int error = GLES20.glGetError();
        if (error != GLES20.GL_NO_ERROR) {
            Log.e(TAG, "GL error 0x" + Integer.toHexString(error));
        }
    }

    public static void logViewWidth(int viewWidth) {
        Logger.debug(TAG, "view width " + viewWidth);
    }

    /**
     * The transition shader texts, count of them. The maker's code hides these texts; each slot is
     * a neutral placeholder (an empty body), so the catalogue loads and the GL path runs.
     */
    public static String[] getStrings(int count) {
        String[] strings = new String[count];
        // Every entry is the empty string; a negative count throws NegativeArraySizeException.
        Arrays.fill(strings, "");
        return strings;
    }
}
