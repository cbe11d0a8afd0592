package com.media.soltara.slideshow.ui.editimage.custom.flares;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.view.MotionEvent;

import java.util.Iterator;

/**
 * Draws shape flares that turn as one block around the view center, moved by the group position,
 * with a head flare drawn on top at the touch point. The shape flares are drawn in a saved layer,
 * so the canvas rotation applies only to them. The head flare is drawn after that layer is
 * restored, so it is never rotated. setIntensity scales the head flare's alpha from its base
 * alpha.
 */
public class LineFlareGroup extends FlareController {
    private ImageFlare headFlare;
    /**
     * This angle is in degrees and is applied to the canvas on each draw. The shared matrix is not
     * changed.
     */
    private float rotation;

    public LineFlareGroup() {
        this.rotation = 0.0f;
    }

    @Override
    public void setSize(int width, int height) {
        super.setSize(width, height);
        if (this.headFlare != null) {
            // The head flare gets the full view size, since it moves across the whole view and is
            // not tied to a fixed box.
            this.headFlare.setWidth(width);
            this.headFlare.setHeight(height);
        }
    }

    public ImageFlare getHeadFlare() {
        return this.headFlare;
    }

    @Override
    public void drawContent(Canvas canvas) {
        // The layer limits the rotation below to the shape flares. restoreToCount afterwards
        // undoes both the layer and the rotation.
        int saveCount = canvas.saveLayer(0.0f, 0.0f, canvas.getWidth(), canvas.getHeight(), null, Canvas.ALL_SAVE_FLAG);
        // The pivot is the canvas center moved by the group position. The halves use integer
        // division, so a width of 1081 gives 540.
        canvas.rotate(this.rotation, canvas.getWidth() / 2 + this.position.x, canvas.getHeight() / 2 + this.position.y);
        Iterator it = this.flares.iterator();
        while (it.hasNext()) {
            ShapeFlare flare = (ShapeFlare) it.next();
            Matrix matrix = new Matrix(this.matrix);
            matrix.postTranslate(this.position.x, this.position.y);
            flare.draw(canvas, matrix);
        }
        canvas.restoreToCount(saveCount);
        if (this.headFlare != null) {
            if (this.multiTouch) {
                this.headFlare.setCenter(new PointF(this.touchPoint.x + this.position.x, this.touchPoint.y + this.position.y));
            }
            this.headFlare.setCenter(this.touchPoint);
            this.headFlare.draw(canvas, this.matrix);
        }
    }

    @Override
    public void setIntensity(int intensity) {
        super.setIntensity(intensity);
        if (this.headFlare != null) {
            // For example, a base alpha of 200 at intensity 50 gives (200 * 50) / 100 = 100. The
            // cast truncates toward zero.
            this.headFlare.setAlpha((int) ((((float) this.headFlare.getBaseAlpha()) * intensity) / 100.0f));
        }
    }

    @Override
    public void handleTouch(MotionEvent event) {
        super.handleTouch(event);
    }

    @Override
    public void rotate(float delta, float centerX, float centerY) {
        // Canvas.rotate turns clockwise for positive angles, so subtracting a positive delta turns
        // the shape flares counter-clockwise.
        this.rotation -= delta;
    }

    @Override
    public void scale(float scaleX, float scaleY) {
        // The scale is taken about the origin and is added to the shared matrix, so repeated calls
        // multiply together.
        this.matrix.postScale(scaleX, scaleY);
    }

    @Override
    public void scale(float scaleX, float scaleY, float offsetX, float offsetY) {
        this.matrix.postScale(1.0f, scaleY, offsetY, offsetY);
    }

    public void setHeadFlare(ImageFlare headFlare) {
        this.headFlare = headFlare;
    }

    @Override
    public void reset() {
        Iterator it = this.flares.iterator();
        while (it.hasNext()) {
            ((ShapeFlare) it.next()).recycle();
        }
        // A set may have only shape flares, and so no head flare.
        if (this.headFlare != null) {
            this.headFlare.recycle();
        }
    }
}
