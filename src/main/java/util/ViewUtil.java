package util;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.util.DisplayMetrics;

/**
 * Helpers for views.
 */
public final class ViewUtil {
    private ViewUtil() {
    }

    /** Returns the screen's {width, height} in pixels. */
    public static int[] getScreenSize(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return new int[]{metrics.widthPixels, metrics.heightPixels};
    }

    /**
     * Puts the transforms and points among the given objects back to their start: a Matrix to
     * identity, a PointF to (0, 0). Other objects (paints, rects, settings) keep their setup, so
     * the view can draw again once it has new bitmaps.
     */
    public static void resetState(Object... objects) {
        // A null element fails both instanceof checks and is skipped, as is any other type. A call
        // with no arguments does nothing.
        for (Object o : objects) {
            if (o instanceof Matrix) {
                ((Matrix) o).reset();
            } else if (o instanceof PointF) {
                ((PointF) o).set(0f, 0f);
            }
        }
    }
}
