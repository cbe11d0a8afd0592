/*
 * Stand-in for the maker's native bitmap holder (com.mivitro.core.bmp, a repackaged
 * AndroidJniBitmapOperations whose native library is not here): a small working replacement that
 * holds the bitmap in Java. It holds the bitmap it is given rather than a native copy, so
 * getBitmap() is cheap and freeBitmap() recycles that bitmap, as the callers expect.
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
        this.bitmap = bitmap;
    }

    /**
     * The held bitmap, or null once freed.
     */
    public Bitmap getBitmap() {
        return bitmap;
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
