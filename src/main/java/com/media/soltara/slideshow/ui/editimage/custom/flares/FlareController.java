package com.media.soltara.slideshow.ui.editimage.custom.flares;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.PointF;
import android.view.MotionEvent;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds the flares and one shared matrix that single-finger drags rotate and scale about the view
 * center, while two-finger drags pan it.
 */
public abstract class FlareController {

    /**
     * Width in pixels that touch distances are scaled against before comparing radii.
     */
    public static final float REFERENCE_SIZE = 800.0F;

    protected List<ShapeFlare> flares;

    protected float width;
    protected float height;

    protected Matrix matrix;

    protected PointF touchPoint = new PointF();
    protected PointF center;
    protected PointF position = new PointF();
    protected PointF lastTouch;

    protected double angle;
    protected double lastRadius = -1;

    protected boolean multiTouch;


    public FlareController() {
        matrix = new Matrix();
        flares = new ArrayList<>();
    }


    /**
     * <p>
     * Sets the size of the view, computes its center and passes the size on to every flare.
     * </p>
     *
     * @param width  the width of the view
     * @param height the height of the view
     */
    public void setSize(int width, int height) {

        // Must run before any touch handling: rotateTowards reads center and divides by
        // lastRadius.
        center = new PointF();
        this.width = width;
        this.height = height;
        center.x = this.width / 2.0f;
        center.y = this.height / 2.0f;
        // Seeds lastRadius with half the view diagonal, e.g. 800x600 gives 500, so the first drag
        // scales relative to the corner distance.
        lastRadius = Math.sqrt(center.x * center.x + center.y * center.y);

        for (ShapeFlare flare : flares) {
            flare.setWidth(width);
            flare.setHeight(height);
        }

    }


    public void setTouchPoint(float x, float y) {

        touchPoint.set(x, y);
        rotateTowards(touchPoint.x, touchPoint.y);
    }


    private void rotateTowards(float x, float y) {

        double offsetAngle = 0;
        double deg;
        double x1 = x - position.x - center.x;
        double y1 = y - position.y - center.y;
        // x1, y1 is the touch point relative to the shifted center of the canvas

        deg = Math.toDegrees(Math.atan(y1 / x1));
        // if x1 > 0, the touch point is in the upper or lower right quadrant.
        if (x1 > 0) {
            // Maps atan's -90..90 range onto a full turn, using the side of the touch to tell the
            // two halves apart.
            offsetAngle = deg + 90;
        } else {
            offsetAngle = deg - 90;
        }

        // Rotate at an angle depending on the offset angle
        rotate((float) (angle - offsetAngle), width / 2.0f, height / 2.0f);
        angle = offsetAngle;

        // Distance of the touch point from the center, scaled to the reference size;
        // the flares are scaled by its ratio to the previous distance
        double xScaled = x1 * (width / REFERENCE_SIZE);
        // The divisor simplifies to width / REFERENCE_SIZE, so both axes share one factor; e.g.
        // width 400 halves x1 and y1 alike.
        double yScaled = y1 * (height / (REFERENCE_SIZE * height / width));
        double radius = Math.sqrt((xScaled * xScaled) + (yScaled * yScaled));
        // A zero radius here makes every later scale divide by zero.
        float scale = (float) (radius / lastRadius);

        scale(scale, scale, width / 2.0f, height / 2.0f);
        lastRadius = radius;
    }


    public PointF getPosition() {
        return position;
    }


    public void addFlare(ShapeFlare flare) {
        if (flares == null || flare == null)
            return;

        flares.add(flare);
    }


    /**
     * A second pointer switches from rotate/scale to panning; lifting any extra pointer switches
     * back.
     */
    public void handleTouch(MotionEvent event) {
        try {
            switch (event.getAction() & MotionEvent.ACTION_MASK) {
                case MotionEvent.ACTION_POINTER_DOWN:
                    multiTouch = true;
                    break;
                case MotionEvent.ACTION_MOVE:
                    if (!multiTouch) {

                        touchPoint.set(event.getX(), event.getY());
                        rotateTowards(touchPoint.x, touchPoint.y);
                    } else {

                        // The first move after multitouch only records the anchor.
                        if (lastTouch == null) {
                            lastTouch = new PointF(event.getX(0), event.getY(0));
                        } else {

                            position.x += (event.getX(0) - lastTouch.x);
                            position.y += (event.getY(0) - lastTouch.y);

                            // Shifts touchPoint with the pan so it stays consistent with the moved
                            // position.
                            touchPoint.x += (event.getX(0) - lastTouch.x);
                            touchPoint.y += (event.getY(0) - lastTouch.y);

                            lastTouch.set(event.getX(0), event.getY(0));
                        }
                    }
                    break;
                case MotionEvent.ACTION_POINTER_UP:
                    multiTouch = false;
                    lastTouch = null;
                    break;
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }


    /**
     * intensity is a percentage of each flare's base alpha, e.g. base 200 at 50 gives 100.
     */
    public void setIntensity(int intensity) {
        for (ShapeFlare flare : flares)
            flare.setAlpha((int) ((flare.getBaseAlpha() * intensity) / 100.0f));
    }


    public void reset() {
        for (ShapeFlare flare : flares)
            flare.recycle();
    }


    public void draw(Canvas canvas) {
        // Enables anti-aliasing and bitmap filtering for everything drawn on this canvas, not just
        // the flares.
        canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
        drawContent(canvas);
    }

    protected abstract void drawContent(Canvas canvas);


    public void rotate(float degrees) {
        matrix.postRotate(degrees);
    }


    public void rotate(float degrees, float pivotX, float pivotY) {
        matrix.postRotate(degrees, pivotX, pivotY);
    }


    public void scale(float scaleX, float scaleY) {
        matrix.postScale(scaleX, scaleY);
    }


    public void scale(float scaleX, float scaleY, float pivotX, float pivotY) {
        matrix.postScale(scaleX, scaleY, pivotX, pivotY);
    }


    public void setPosition(PointF position) {
        this.position = position;
    }
}
