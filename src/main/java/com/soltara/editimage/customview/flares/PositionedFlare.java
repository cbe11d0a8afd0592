/*
 * Flare element drawn on its own center point instead of at its bounds: the bitmap is scaled by
 * the base matrix, centered on center and rotated about it. The group matrix is only checked for
 * null, so group rotation, scale and position do not move it, and its opacity is radius used
 * directly.
 */
package com.soltara.editimage.customview.flares;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;

public class PositionedFlare extends FlareElement {
    private PointF center;

    public PositionedFlare(RectF bounds, float angle, int alpha) {
        super(bounds, angle, alpha);
    }

    public PointF getCenter() {
        return center;
    }

    public void setCenter(PointF pointF) {
        // Must be set before the first draw with a bitmap, or drawBitmap throws
        // NullPointerException.
        center = pointF;
    }

    @Override
    protected void drawBitmap(Canvas canvas, Matrix matrix) {
        if (matrix != null && bitmap != null && !bitmap.isRecycled()) {
            paint.setAlpha(radius);
            paint.setAntiAlias(true);
            Matrix drawMatrix = new Matrix(baseMatrix);
            //画在中心点
            float[] size = new float[]{bitmap.getWidth(), bitmap.getHeight()};
            // Mapping the bitmap size through the base scale gives the drawn size, e.g. 200 by 100
            // at scale 0.5 gives 100 by 50, so the translation subtracts 50 and 25 to center it.
            drawMatrix.mapPoints(size);
            drawMatrix.postTranslate(center.x - (size[0] / 2.0f), center.y - (size[1] / 2.0f));
            drawMatrix.postRotate(angle, center.x, center.y);
            canvas.drawBitmap(bitmap, drawMatrix, paint);
        }
    }
}
