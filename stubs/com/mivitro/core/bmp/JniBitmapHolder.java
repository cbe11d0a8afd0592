/*
 * Stand-in for the maker's native bitmap holder (com.mivitro.core.bmp, a repackaged
 * AndroidJniBitmapOperations whose native library is not here): a small working replacement that
 * holds the pixels in Java. As the native holder does, it works on its own copy of the bitmap it
 * is given: getBitmap() hands out a new bitmap, and turning, scaling and freeBitmap() recycle
 * only the holder's copy, never a caller's bitmap.
 */
package com.mivitro.core.bmp;

import android.graphics.Bitmap;
import android.graphics.Matrix;

/**
 * A bitmap that can be turned, scaled and freed in place.
 */
public class JniBitmapHolder {
    private Bitmap bitmap;

    public enum ScaleMethod {
        NearestNeighbour, BilinearInterpolation
    }

    public JniBitmapHolder(Bitmap bitmap) {
        this.bitmap = bitmap == null || bitmap.isRecycled() ? null : bitmap.copy(Bitmap.Config.ARGB_8888, true);
    }

    /**
     * A new bitmap with the held pixels, or null once freed.
     */
    public Bitmap getBitmap() {
        return bitmap == null ? null : bitmap.copy(Bitmap.Config.ARGB_8888, true);
    }

    public void freeBitmap() {
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
        bitmap = null;
    }

    public void rotateBitmapCw90() {
        rotate(90);
    }

    public void rotateBitmap180() {
        rotate(180);
    }

    public void rotateBitmapCcw90() {
        rotate(270);
    }

    public void scaleBitmap(int width, int height, ScaleMethod method) {
        if (bitmap == null) return;
        replace(Bitmap.createScaledBitmap(bitmap, width, height, method == ScaleMethod.BilinearInterpolation));
    }

    private void rotate(int degrees) {
        if (bitmap == null) return;
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        replace(Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true));
    }

    private void replace(Bitmap result) {
        if (result != bitmap) {
            bitmap.recycle();
        }
        bitmap = result;
    }
}
