/*
 * Draws the flare's bitmap with its middle on center, turned by rotation about that point; center
 * must be set before drawing.
 */
package com.media.soltara.slideshow.ui.editimage.custom.flares;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;

public class ImageFlare extends ShapeFlare {

    private PointF center;


    public ImageFlare(RectF textureBounds, float rotation, int alpha) {
        super(textureBounds, rotation, alpha);
    }


    public PointF getCenter() {
        return center;
    }


    @Override
    protected void drawFlare(Canvas canvas, Matrix matrix) {

        // The matrix argument is only checked for null; the drawing uses the flare's own matrix.
        if (matrix == null || bitmap == null || bitmap.isRecycled())
            return;

        paint.setAlpha(alpha);
        paint.setAntiAlias(true);

        Matrix copied = new Matrix(this.matrix);

        // Maps the bitmap's far corner: under a pure 0.5 scale a 200x100 bitmap gives 100x50, so
        // shifting back by half of that, 50 and 25, puts its middle on center.
        float[] xy = {
                bitmap.getWidth(),
                bitmap.getHeight()
        };

        copied.mapPoints(xy);
        copied.postTranslate(center.x - xy[0] / 2.0f, center.y - xy[1] / 2.0f);
        copied.postRotate(rotation, center.x, center.y);

        canvas.drawBitmap(bitmap, copied, paint);

    }


    public void setCenter(PointF center) {
        this.center = center;
    }
}
