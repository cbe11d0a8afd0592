package com.soltara.editimage.customview.flares;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;

/**
 * An element drawn centered on an explicit point instead of at its bounds, and not moved by the
 * group transform.
 */
public class PositionedFlare extends FlareElement {
    private PointF center;

    public PositionedFlare(RectF rectF, float f, int i) {
        super(rectF, f, i);
    }

    public PointF getCenter() {
        return center;
    }

    public void setCenter(PointF pointF) {
        center = pointF;
    }

    @Override
    protected void drawBitmap(Canvas canvas, Matrix matrix) {
        // center must be set before drawing, or the translate step throws.
        if (matrix != null && bitmap != null && !bitmap.isRecycled()) {
            paint.setAlpha(radius);
            paint.setAntiAlias(true);
            Matrix matrix2 = new Matrix(baseMatrix);
            //画在中心点
            float[] fArr = new float[]{(float) bitmap.getWidth(), (float) bitmap.getHeight()};
            // Maps the bitmap size through the base scale so the scaled image, not the raw one, is
            // centered on the point.
            matrix2.mapPoints(fArr);
            matrix2.postTranslate(center.x - (fArr[0] / 2.0f), center.y - (fArr[1] / 2.0f));
            matrix2.postRotate(angle, center.x, center.y);
            canvas.drawBitmap(bitmap, matrix2, paint);
        }
    }
}
