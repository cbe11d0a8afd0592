package com.media.soltara.slideshow.ui.editimage.custom.flares;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;

/**
 * A single flare bitmap placed by a box given in an 800x800 reference space and scaled to the
 * drawing size. The first draw sets the scale matrix from the canvas width. Each later draw maps
 * the box's corners through a parent matrix, moves the bitmap to the mapped top-left corner, and
 * turns it about the mapped box's center. Alpha is kept as a base value and a current value, so
 * callers can scale it and later return to the original.
 */
public class ShapeFlare {
    protected int alpha;
    /**
     * This keeps the alpha read from the flare data, so later setAlpha calls can be worked out
     * from it.
     */
    protected int baseAlpha;
    protected Bitmap bitmap;
    protected RectF bounds;
    protected int height;
    protected boolean initialized;
    protected Matrix matrix;
    protected Paint paint;
    protected float rotation;
    protected int width;

    public ShapeFlare(RectF bounds, float rotation, int alpha) {
        this.alpha = 255;
        this.baseAlpha = 255;
        this.matrix = new Matrix();
        this.paint = new Paint();
        this.paint.setAntiAlias(true);
        init(bounds, rotation, alpha);
    }

    public void draw(Canvas canvas, Matrix parentMatrix) {
        // The scale is set only once, from the first canvas. If a later canvas has another size,
        // this step is not run again.
        if (!this.initialized) {
            updateScale(canvas.getWidth(), canvas.getHeight());
            this.initialized = true;
        }
        drawFlare(canvas, parentMatrix);
    }

    public int getWidth() {
        return this.width;
    }

    public int getHeight() {
        return this.height;
    }

    public float getRotation() {
        return this.rotation;
    }

    protected void drawFlare(Canvas canvas, Matrix parentMatrix) {
        if (parentMatrix != null && this.bitmap != null) {
            if (!this.bitmap.isRecycled()) {
                // The alpha passes through the parent matrix's radius mapping and is capped at
                // 255. Under an identity matrix it comes out unchanged.
                int a = (int) parentMatrix.mapRadius(this.alpha);
                if (a > 255) {
                    a = 255;
                }
                this.paint.setAlpha(a);
                Matrix matrix = new Matrix(this.matrix);
                // bounds are given in an 800x800 reference space
                float left = ((this.bounds.left * this.width) / 800.0f);
                float top = ((this.bounds.top * this.height) / 800.0f);
                float w = (this.bounds.width() * this.width) / 800.0f;
                float h = (this.bounds.height() * this.height) / 800.0f;
                // These are the four corners in clockwise order starting at top-left. The pivot
                // below uses corners 0 and 1 for its x and y centers.
                float[] points = new float[]{left, top, left + w, top, left + w, top + h, left, top + h};
                parentMatrix.mapPoints(points);
                matrix.postTranslate(points[0], points[1]);
                matrix.postRotate(this.rotation, points[0] + ((points[2] - points[0]) / 2.0f), points[1] + ((points[5] - points[1]) / 2.0f));
                canvas.drawBitmap(this.bitmap, matrix, this.paint);
            }
        }
    }

    public void recycle() {
        if (!(this.bitmap == null || this.bitmap.isRecycled())) {
            this.bitmap.isRecycled();
            this.bitmap = null;
        }
    }

    public Bitmap getBitmap() {
        return this.bitmap;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public int getBaseAlpha() {
        return this.baseAlpha;
    }

    protected void updateScale(int width, int height) {
        if (!(this.bitmap == null || this.bitmap.isRecycled())) {
            this.bounds.height();
            // Since the bounds width cancels out, this reduces to width / 800. For example, a
            // width of 1600 gives 2.
            float scale = ((width * this.bounds.width()) / 800.0f) / this.bounds.width();
            // Bounds 400 wide, a 200-pixel bitmap and a scale of 2 give an x scale of 4, so the
            // bitmap is drawn 800 pixels wide. That matches 400 * 1600 / 800.
            this.matrix.setScale((this.bounds.width() / this.bitmap.getWidth()) * scale, (this.bounds.height() / this.bitmap.getHeight()) * scale);
        }
    }

    private void init(RectF bounds, float rotation, int alpha) {
        this.bounds = bounds;
        this.alpha = alpha;
        this.baseAlpha = alpha;
        this.rotation = rotation;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public int getAlpha() {
        return this.alpha;
    }

    public void setAlpha(int alpha) {
        this.alpha = alpha;
    }

    public void setRotation(float rotation) {
        this.rotation = rotation;
    }
}
