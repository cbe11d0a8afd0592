package app.media;

import android.graphics.Bitmap;

/**
 * Checks and frees bitmaps.
 */
public final class BitmapRecycler {
    private BitmapRecycler() {
    }

    /** True for a bitmap that exists and has not been recycled. */
    public static boolean isValid(Bitmap bitmap) {
        return bitmap != null && !bitmap.isRecycled();
    }

    /** Recycles the bitmap if it is valid; returns null, to be stored back in the caller's field. */
    public static Bitmap recycle(Bitmap bitmap) {
        if (isValid(bitmap)) {
            bitmap.recycle();
        }
        return null;
    }

    /**
     * Nulls and recycled bitmaps are skipped. Unlike with recycle's return value, the callers' own
     * references are not cleared.
     */
    public static void recycleAll(Bitmap... bitmaps) {
        for (Bitmap bitmap : bitmaps) {
            recycle(bitmap);
        }
    }
}
