/*
 * Bundles a bitmap, a matrix and an integer rotation into one mutable holder. Each field has a
 * plain getter and setter, and nothing checks the values or keeps the three consistent with each
 * other.
 */
package app.media;

import android.graphics.Bitmap;
import android.graphics.Matrix;

public class BitmapTransform {
    private Bitmap bitmap;
    private Matrix matrix;
    private int rotation;

    public BitmapTransform(Bitmap bitmap, Matrix matrix, int rotation) {
        this.bitmap = bitmap;
        this.matrix = matrix;
        this.rotation = rotation;
    }

    public Matrix getMatrix() {
        return this.matrix;
    }

    public Bitmap getBitmap() {
        return this.bitmap;
    }

    public int getRotation() {
        return this.rotation;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public void setMatrix(Matrix matrix) {
        this.matrix = matrix;
    }

    public void setRotation(int rotation) {
        this.rotation = rotation;
    }
}
