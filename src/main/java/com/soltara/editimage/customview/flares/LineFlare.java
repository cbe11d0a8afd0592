/*
 * Draws a line of shape elements, rotated as one layer, plus an optional head flare at the touch
 * point. rotate only accumulates lineRotation, and drawElements applies that angle about the
 * canvas centre shifted by the group position. The head flare is drawn afterwards, outside the
 * rotated layer.
 */
package com.soltara.editimage.customview.flares;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.view.MotionEvent;

public class LineFlare extends FlareGroup {
    private PositionedFlare headFlare;

    // Accumulated rotation of the line around the canvas centre
    private float lineRotation;

    /**
     * Also passes the size to the head flare as its reference width and height.
     */
    @Override
    public void setSize(int width, int height) {
        super.setSize(width, height);
        if (headFlare != null) {
            headFlare.setReferenceWidth(width);
            headFlare.setReferenceHeight(height);
        }
    }

    public PositionedFlare getHeadFlare() {
        return headFlare;
    }

    @Override
    public void drawElements(Canvas canvas) {
        // Restoring this layer ends the rotation, so the head flare drawn afterwards isn't
        // rotated.
        int saveId = canvas.saveLayer(0.0F, 0.0F, canvas.getWidth(),
                canvas.getHeight(), null, Canvas.ALL_SAVE_FLAG);
        canvas.rotate(lineRotation,
                canvas.getWidth() / 2 + position.x, canvas.getHeight() / 2 + position.y);

        for (FlareElement element : elements) {
            // Each element gets a copy with the position translation appended, leaving the shared
            // transform unshifted.
            Matrix matrix = new Matrix(transform);
            matrix.postTranslate(position.x, position.y);
            element.draw(canvas, matrix);
        }

        canvas.restoreToCount(saveId);
        if (headFlare != null) {
            if (dragging) {
                headFlare.setCenter(new PointF(touchPoint.x + position.x, touchPoint.y
                        + position.y));
            }
            headFlare.setCenter(touchPoint);
            headFlare.draw(canvas, transform);
        }
    }

    @Override
    public void setAlpha(int alpha) {
        super.setAlpha(alpha);
        if (headFlare != null) {
            headFlare.setRadius((int) ((alpha) * headFlare.getAlpha() / 100f));
        }
    }


    @Override
    public void handleTouch(MotionEvent event) {
        super.handleTouch(event);
    }

    @Override
    public void rotate(float degrees, float x, float y) {
        // The pivot is ignored and angles subtract, so rotate(30) then rotate(-10) leaves
        // lineRotation at -20.
        this.lineRotation -= degrees;
    }

    @Override
    public void scale(float scaleX, float scaleY) {
        transform.postScale(scaleX, scaleY);
    }

    @Override
    public void scale(float scaleX, float scaleY, float pivotX, float pivotY) {
        transform.postScale(1, scaleY, pivotY, pivotY);
    }

    public void setHeadFlare(PositionedFlare headFlare) {
        this.headFlare = headFlare;
    }

    @Override
    public void recycleElements() {
        for (FlareElement element : elements) {
            element.recycle();
        }
        // The head flare isn't in elements, so it is recycled separately.
        if (headFlare != null) {
            headFlare.recycle();
        }
    }

}
