/*
 * Holds one flare bitmap with a rectangle and angle given in an 800-unit design space, and draws
 * it onto a canvas under a group matrix. The first draw computes a base scale from the canvas
 * width. Every draw then scales the rectangle to the reference width and height, maps it through
 * the group matrix, and places, rotates and fades the bitmap there. Opacity lives in two fields:
 * alpha is the base value from construction, and radius is the working value that
 * FlareGroup.setAlpha derives from it and drawing uses.
 */
package com.soltara.editimage.customview.flares;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;

public class FlareElement {
    protected int referenceWidth;
    protected int referenceHeight;

    /**
     * Set after the first draw, so the base scale comes from the first canvas size only; if the
     * bitmap is missing at that point, the base matrix stays identity.
     */
    protected boolean sized;
    protected RectF bounds;
    protected float angle;
    protected Bitmap bitmap;
    protected int radius;
    protected int alpha;
    protected Matrix baseMatrix;
    protected Paint paint;

    public FlareElement(RectF bounds, float angle, int alpha) {
        radius = 255;
        this.alpha = 255;
        baseMatrix = new Matrix();
        paint = new Paint();
        paint.setAntiAlias(true);
        // init overwrites the 255 defaults, so radius and alpha both end up equal to the alpha
        // argument.
        init(bounds, angle, alpha);
    }

    public void draw(Canvas canvas, Matrix matrix) {
        if (!sized) {
            updateMatrix(canvas.getWidth(), canvas.getHeight());
            sized = true;
        }
        drawBitmap(canvas, matrix);
    }

    public int getReferenceWidth() {
        return referenceWidth;
    }

    public int getReferenceHeight() {
        return referenceHeight;
    }

    public float getAngle() {
        return angle;
    }

    /**
     * 核心方法，将光束画到画布上
     * @param canvas
     * @param matrix
     */
    protected void drawBitmap(Canvas canvas, Matrix matrix) {
        if (matrix != null && bitmap != null && !bitmap.isRecycled()) {

            //设定半透明
            int mapRadius = (int) matrix.mapRadius(radius);
            // mapRadius scales the opacity by the group matrix's scale, so a larger flare draws
            // more opaque; e.g. radius 200 under a uniform 1.5x scale gives 300, which is clamped
            // here to 255.
            mapRadius = mapRadius > 255 ? 255 : mapRadius;
            paint.setAlpha(mapRadius);
		    /*计算关键矩阵*/
            Matrix drawMatrix = new Matrix(baseMatrix);
            // Bounds are in 800-unit space; e.g. left 400 with referenceWidth 1080 gives 540
            // pixels. The reference sizes come from FlareGroup.setSize and stay zero until it
            // runs.
            float left = (bounds.left * referenceWidth) / FlareGroup.REFERENCE_SIZE;
            float top = (bounds.top * referenceHeight) / FlareGroup.REFERENCE_SIZE;
            float width = (bounds.width() * referenceWidth) / FlareGroup.REFERENCE_SIZE;
            float height = (bounds.height() * referenceHeight) / FlareGroup.REFERENCE_SIZE;
            float[] corners = new float[]{left, top, left + width, top, left + width, top + height, left, top + height};
            matrix.mapPoints(corners);
            // The bitmap's top-left goes to the mapped first corner; the pivot lies halfway
            // between the mapped top-left and top-right x, and between the mapped top-left and
            // bottom-right y.
            drawMatrix.postTranslate(corners[0], corners[1]);
            drawMatrix.postRotate(angle, corners[0] + ((corners[2] - corners[0]) / 2.0f), corners[1] + ((corners[5] - corners[1]) / 2.0f));

            //画图
            canvas.drawBitmap(bitmap, drawMatrix, paint);
        }
    }

    /**
     * Drops the bitmap reference so later draws skip this element; a null or already recycled
     * bitmap is left as it is.
     */
    public void recycle() {
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.isRecycled();
            bitmap = null;
        }
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public void setReferenceWidth(int width) {
        referenceWidth = width;
    }

    public void setReferenceHeight(int height) {
        referenceHeight = height;
    }

    public int getAlpha() {
        return alpha;
    }

    protected void updateMatrix(int w, int h) {
        if (bitmap == null || bitmap.isRecycled()) {
            return;
        }
        bounds.height();
        // The width terms cancel, so scale is w / 800; e.g. a 1600-pixel canvas gives 2, and
        // bounds of 100 by 50 over a 200 by 100 bitmap then give a base scale of 1 on both axes.
        float scale = w * bounds.width() / FlareGroup.REFERENCE_SIZE / bounds.width();
        baseMatrix.setScale(bounds.width() / bitmap.getWidth() * scale, bounds.height() / bitmap.getHeight() * scale);
    }

    private void init(RectF bounds, float angle, int alpha) {
        this.bounds = bounds;
        radius = alpha;
        this.alpha = radius;
        this.angle = angle;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public int getRadius() {
        return radius;
    }

    public void setAngle(float angle) {
        this.angle = angle;
    }

    public void setRadius(int radius) {
        this.radius = radius;
    }
}
