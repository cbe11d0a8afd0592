/*
 * Base for a set of flare elements that share one transform and follow the user's finger. setSize
 * must run first: it records the view size, the center and a starting distance, and passes the
 * size to each element. After that, each single-finger move or moveTo turns and scales the shared
 * matrix so the group points at and stretches toward the touch point, while a two-finger gesture
 * slides the position offset instead. Subclasses draw the elements using the transform and the
 * position.
 */
package com.soltara.editimage.customview.flares;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.PointF;
import android.view.MotionEvent;

import java.util.ArrayList;
import java.util.List;

public abstract class FlareGroup {
    /**
     * Side length of the design space in which element bounds are given.
     */
    public static final float REFERENCE_SIZE = 800;
    protected boolean dragging;
    /**
     * Previous scaled distance from the center to the touch point; each move scales by the ratio
     * of the new distance to this one.
     */
    protected double scale = -1;
    /**
     * Angle of the last touch direction in degrees; each move rotates by the change since then.
     */
    protected double rotation;

    protected PointF touchPoint = new PointF();
    protected PointF position = new PointF();
    protected PointF center;
    protected float width;
    protected float height;
    protected PointF touchStart;
    protected Matrix transform = new Matrix();
    protected List<FlareElement> elements = new ArrayList<>();

    public void draw(Canvas canvas) {
        // The filter switches on anti-aliasing and bitmap filtering for every paint drawn on this
        // canvas, and it stays set on the canvas afterwards.
        canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
        drawElements(canvas);
    }

    protected abstract void drawElements(Canvas canvas);

    // Rotates and scales the group around the view center so that it follows the touch point
    private void updateTransform(float x, float y) {
        double angle;
        // dx and dy are the touch offset from the group center with the drag position taken out; a
        // NullPointerException here means setSize has not run yet.
        double dx = x - position.x - center.x;
        double dy = y - position.y - center.y;
        // Plain atan loses the quadrant, so the sign of dx picks which side 90 degrees is added or
        // taken away on; dx of zero makes dy/dx infinite, giving 90 or -90.
        double atan = Math.toDegrees(Math.atan(dy / dx));
        if (dx > 0.0d) {
            angle = atan + 90.0d;
        } else {
            angle = atan - 90.0d;
        }
        // Example: at 800 by 600 the center is (400, 300); a touch at (100, 100) gives dx -300 and
        // dy -200, an angle of 33.69 minus 90, i.e. -56.31, so the transform turns 56.31 degrees
        // about the view center.
        rotate((float) (rotation - angle), width / 2, height / 2);
        rotation = angle;
        // The height terms cancel, so both axes scale by width / 800; in the example that is 1,
        // giving a distance of about 360.6 and a factor of about 0.72 against the seeded 500.
        double scaledX = dx * (width / REFERENCE_SIZE);
        double scaledY = dy * (height / ((REFERENCE_SIZE * height) / width));
        double sqrt = Math.sqrt((scaledX * scaledX) + (scaledY * scaledY));
        float factor = (float) (sqrt / scale);
        scale(factor, factor, width / 2, height / 2);
        scale = sqrt;
    }

    public void setSize(int w, int h) {
        center = new PointF();
        width = w;
        height = h;
        center.x = width / 2;
        center.y = height / 2;
        // Seeding with the half-diagonal, e.g. 500 at 800 by 600, makes a first touch at the view
        // corner (0, 0) give distance 500 and factor 1, leaving the size unchanged.
        scale = Math.sqrt((center.x * center.x) + (center.y * center.y));
        for (FlareElement flareElement : elements) {
            flareElement.setReferenceWidth(w);
            flareElement.setReferenceHeight(h);
        }
    }

    public void moveTo(float x, float y) {
        touchPoint.set(x, y);
        updateTransform(touchPoint.x, touchPoint.y);
    }

    public PointF getPosition() {
        return position;
    }

    public void handleTouch(MotionEvent event) {
        try {
            // Exceptions from any branch, such as a move before setSize, are caught and printed,
            // so touch handling never throws. ACTION_DOWN and ACTION_UP fall through unhandled.
            switch (event.getAction() & MotionEvent.ACTION_MASK) {
                case MotionEvent.ACTION_MOVE:
                    if (!dragging) {
                        touchPoint.set(event.getX(), event.getY());
                        updateTransform(touchPoint.x, touchPoint.y);
                        break;
                    }
                    // The first move after a second finger lands only records the start point, so
                    // the offset does not jump. Later moves add the first pointer's change to
                    // position and touchPoint and leave the transform alone.
                    if (touchStart == null) {
                        touchStart = new PointF(event.getX(0), event.getY(0));
                        return;
                    }
                    position.x += event.getX(0) - touchStart.x;
                    position.y += event.getY(0) - touchStart.y;
                    touchPoint.x += event.getX(0) - touchStart.x;
                    touchPoint.y += event.getY(0) - touchStart.y;
                    touchStart.set(event.getX(0), event.getY(0));
                    return;
                case MotionEvent.ACTION_POINTER_DOWN:
                    dragging = true;
                    break;
                case MotionEvent.ACTION_POINTER_UP:
                    // Clearing touchStart makes the next drag record a fresh start point.
                    dragging = false;
                    touchStart = null;
                    break;
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    public void setAlpha(int ratio) {
        for (FlareElement flareElement : elements) {
            // ratio is a percentage of each element's base alpha, e.g. alpha 200 at 50 gives
            // radius 100; because it reads alpha and not radius, repeated calls do not compound.
            flareElement.setRadius((int) ((flareElement.getAlpha() * ratio) / 100.0f));
        }
    }

    public void addElement(FlareElement flareElement) {
        // Null elements are ignored.
        if (elements != null && flareElement != null) {
            elements.add(flareElement);
        }
    }

    public void rotate(float degrees) {
        transform.postRotate(degrees);
    }

    public void rotate(float degrees, float px, float py) {
        transform.postRotate(degrees, px, py);
    }

    public void scale(float sx, float sy) {
        transform.postScale(sx, sy);
    }

    public void scale(float sx, float sy, float px, float py) {
        transform.postScale(sx, sy, px, py);
    }

    public void setPosition(PointF pointF) {
        // The point is stored, not copied, so later changes to it move the group.
        position = pointF;
    }

    public void recycleElements() {
        for (FlareElement element : elements) {
            element.recycle();
        }
    }
}
