/*
 * Base class for an item (text or sticker) placed on a CollageView. Its Matrix maps the item
 * bitmap's own coordinates onto the view, and the geometry helpers find the placed corners by
 * applying that matrix by hand. onTouchEvent drives each gesture: a down event picks one mode, in
 * order delete, edit, resize/rotate handle, flip, then body drag. Move events then scale,
 * rotate-and-scale or drag according to the flags set on down, and up or cancel reports a tap or
 * drag end and clears every flag. The shared center field is the pivot for scale and rotation, and
 * subclasses supply the bitmap, button rects, scaleBase and vertices.
 */
package com.media.soltara.slideshow.ui.editimage.text;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.os.Build;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.media.soltara.slideshow.ui.editimage.EditImageMvActivity;

import androidx.core.view.MotionEventCompat;

/**
 * Subclasses must set itemBitmap and the four button rects before the first touch or containsPoint
 * call, because the hit tests read them without checks.
 */
public abstract class BaseCollageItem {
    protected Context context;
    protected Bitmap itemBitmap;
    /**
     * Maps bitmap pixel coordinates to view coordinates; every move, rotate, scale and flip is
     * post-concatenated onto it, so later operations apply in view space.
     */
    protected Matrix matrix;
    protected float initialSpan;
    protected boolean isScaling;
    protected boolean isRotating;
    protected float lastRotation;
    protected CollageView collageView;
    private static final String LOG_TAG = "Base_Item";
    /**
     * Distance from the touch to center on the last accepted resize/rotate step; the next step's
     * scale is the new distance divided by this.
     */
    protected float lastCenterDistance;
    protected double initialDistance;
    protected static final int DEFAULT_MODE = 1;
    protected static final float DEFAULT_SCALE = 1.0f;
    protected boolean isMoving;
    protected boolean isSelected;
    protected boolean isReleased;
    /**
     * Edge codes passed to translate, which refuses to move once center is past that edge.
     */
    public static final int EDGE_TOP = 1;
    public static final int EDGE_BOTTOM = 2;
    public static final int EDGE_LEFT = 3;
    public static final int EDGE_RIGHT = 4;
    protected float lastTouchX;
    protected float lastTouchY;
    protected boolean isPressed;
    protected static final float DRAG_THRESHOLD = 10.0f;
    protected static final float PINCH_THRESHOLD = 20.0f;
    protected int screenWidth, screenHeight;
    protected int editIconWidth, flipIconHeight;
    protected static final float minItemSize = 50f;
    protected boolean isHidden;
    protected boolean isVisible = true;
    protected int deleteIconWidth;
    protected int deleteIconHeight;
    public enum ItemType {TEXT, STICKER}
    protected ItemType type;
    /**
     * Pivot for scaling and rotation, rewritten by refreshCenter or setCenterFromEvent; other
     * helpers only read it.
     */
    protected PointF center = new PointF();
    protected Bitmap deleteIcon, editIcon;
    protected Rect deleteButtonRect, editButtonRect, resizeButtonRect, flipButtonRect;
    protected Paint paint;
    protected int editIconHeight, resizeIconWidth, resizeIconHeight;
    protected Bitmap resizeIcon, flipIcon;
    protected int flipIconWidth;
    protected boolean enabled = true;
    /**
     * Bounds on currentScale in pinch scaling and on the distance ratio in handle scaling; a step
     * that would shrink below minScale or grow past maxScale is turned into a scale of 1.
     */
    protected float minScale = 0.5f;
    protected float maxScale = 1.5f;
    /**
     * Divisor that turns the flip-to-resize button distance into a scale factor; subclasses set
     * it.
     */
    protected float scaleBase = 0;
    protected OnItemActionListener listener;
    protected boolean isFrozen = false;
    protected boolean isFlipped = false;
    protected DisplayMetrics displayMetrics;
    protected BaseCollageItem(CollageView view) {
        this.collageView = view;
        this.context = view.getContext();
        this.matrix = new Matrix();
        initScreenSize();
    }
    /**
     * Compares the point with only the requested edge of the view in view-local pixels. For
     * example, EDGE_RIGHT on a 1080-wide view is true for X = 1100 and false for X = -5. An
     * unknown edge code returns false.
     */
    private boolean isOutOfBounds(int edge, float X, float Y) {
        int[] location = new int[2];
        collageView.getLocationOnScreen(location);

        int width = collageView.getWidth();
        int height = collageView.getHeight();

        switch (edge) {
            case EDGE_TOP:
                return Y < 0 ;
            case EDGE_BOTTOM:
                return  Y > height;
            case EDGE_LEFT:
                return X < 0;
            case EDGE_RIGHT:
                return X > width;
        }

        return false;
    }

    /**
     * Reads the default display size into screenWidth and screenHeight; the context must be an
     * EditImageMvActivity or the cast throws.
     */
    private void initScreenSize() {
        WindowManager wm = ((EditImageMvActivity) context).getWindowManager();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
            Point size = new Point();
            wm.getDefaultDisplay().getSize(size);
            screenWidth = size.x;
            screenHeight = size.y;
        } else {
            Display display = wm.getDefaultDisplay();
            screenWidth = display.getWidth();
            screenHeight = display.getHeight();
        }

        Log.d("bbbbbbbb", "222222222 " + screenWidth + "__" +screenHeight);
    }

    // -------------------- Abstract methods ---------------------------
    public abstract float[] getVertices();
    public abstract void recycleBitmaps();

    public boolean isEnabled() {
        return enabled;
    }

    // Sets the center from the transformed bottom-right corner of the bitmap
    protected void refreshCenter() {
        // Passes the transformed bottom-right corner to translateCenter, which averages it with
        // the transformed top-left corner, so center ends up at the middle of the item's diagonal.
        // For an unrotated 200x100 bitmap translated by (50, 50), that is (150, 100).
        float[] m = new float[9];
        matrix.getValues(m);
        float w = itemBitmap.getWidth();
        float h = itemBitmap.getHeight();

        translateCenter(m[Matrix.MSCALE_X] * w + m[Matrix.MSKEW_X] * h + m[Matrix.MTRANS_X],
                m[Matrix.MSKEW_Y] * w + m[Matrix.MSCALE_Y] * h + m[Matrix.MTRANS_Y]);
    }

    public Matrix getMatrix() {
        return matrix;
    }

    public boolean isFrozen() {
        return isFrozen;
    }

    protected boolean isInsideExpandedBounds(MotionEvent event) {
        int padding = 20;
        Rect paddedBounds = new Rect(
                resizeButtonRect.left - padding,
                resizeButtonRect.top - padding,
                resizeButtonRect.right + padding,
                resizeButtonRect.bottom + padding
        );
        // Tests only the first pointer against resizeButtonRect widened by 20px on every side.
        return event.getX(0) >= paddedBounds.left && event.getX(0) <= paddedBounds.right && event.getY(0) >= paddedBounds.top && event.getY(0) <= paddedBounds.bottom;
    }

    public void rotate(float angle) {
        // Refreshes center first so the rotation pivots on the item's current middle rather than a
        // stale pivot left by an earlier gesture.
        refreshCenter();
        this.matrix.postRotate(DEFAULT_SCALE*angle, center.x, center.y);
    }

    /**
     * Keeps items in the same relative position after the collage is resized, by scaling only the
     * translation with the ratio of the new layout size to the old one. For example, going from
     * 1000x800 to 500x400 moves a translation of (200, 100) to (100, 50). Rotation and scale
     * entries are left untouched, so the item keeps its size.
     */
    public void rescaleToCollage() {
        int[] oldSize = collageView.getOldSize();

        ViewGroup.LayoutParams collageViewParams = collageView.getLayoutParams();
        Log.d(LOG_TAG, "CollageWidth = " + collageView.getWidth() + " CollageHeight = " + collageView.getHeight());

        float scaleX = (float) collageViewParams.width / oldSize[0];
        float scaleY = (float) collageViewParams.height / oldSize[1];

        float[] m = new float[9];
        this.matrix.getValues(m);

        Log.d(LOG_TAG, "X_TRANS =" + m[Matrix.MTRANS_X] + " Y_TRANS = " + m[Matrix.MTRANS_Y]);

        m[Matrix.MTRANS_X] *= scaleX;
        m[Matrix.MTRANS_Y] *= scaleY;

        this.matrix.setValues(m);

        Log.d(LOG_TAG, "Change:  X_TRANS =" + m[Matrix.MTRANS_X] + " Y_TRANS = " + m[Matrix.MTRANS_Y]);

        collageView.invalidate();
    }


    public void draw(Canvas canvas) {

    }

    public ItemType getType(){
        return type;
    }

    /**
     * Returns the distance between the first two pointers, or 0 for any pointer count other than
     * exactly two. Callers treat 0 as no usable pinch.
     */
    protected float getPinchSpan(MotionEvent event) {
        if (event.getPointerCount() == 2) {
            float dx = event.getX(0) - event.getX(1);
            float dy = event.getY(0) - event.getY(1);
            return (float) Math.sqrt(dx * dx + dy * dy);
        }
        return 0;
    }

    // Center is the midpoint between the transformed top-left corner and the touch point
    protected void setCenterFromEvent(MotionEvent event) {
        // With the touch on the resize handle near the bottom-right corner, this midpoint
        // approximates the item center without needing the bitmap size.
        float[] m = new float[9];
        matrix.getValues(m);
        float fakeBmpX = 0;
        float fakeBmpY = 0;

        float topLeftX = m[Matrix.MSCALE_X] * fakeBmpX + m[Matrix.MSKEW_X] * fakeBmpY + m[Matrix.MTRANS_X];
        float topLeftY = m[Matrix.MSKEW_Y] * fakeBmpX + m[Matrix.MSCALE_Y] * fakeBmpY + m[Matrix.MTRANS_Y];
        float sumX = topLeftX + event.getX(0);
        float sumY = topLeftY + event.getY(0);
        this.center.set(sumX / 2f, sumY / 2f);
    }

    /**
     * Maps the four bitmap corners through the matrix and tests the first pointer against the
     * resulting quad.
     */
    public boolean containsPoint(MotionEvent event) {
        float[] m = new float[9];
        matrix.getValues(m);

        float fakeBmpX = 0;
        float fakeBmpY = 0;
        float w = itemBitmap.getWidth();
        float h = itemBitmap.getHeight();

        float[] transformedXs = new float[4];
        float[] transformedYs = new float[4];

        float x0 = m[Matrix.MSCALE_X] * fakeBmpX + m[Matrix.MSKEW_X] * fakeBmpY + m[Matrix.MTRANS_X];
        float y0 = m[Matrix.MSKEW_Y] * fakeBmpX + m[Matrix.MSCALE_Y] * fakeBmpY + m[Matrix.MTRANS_Y];

        float x1 = m[Matrix.MSCALE_X] * w + m[Matrix.MSKEW_X] * fakeBmpY + m[Matrix.MTRANS_X];
        float y1 = m[Matrix.MSKEW_Y] * w + m[Matrix.MSCALE_Y] * fakeBmpY + m[Matrix.MTRANS_Y];

        float x2 = m[Matrix.MSCALE_X] * fakeBmpX + m[Matrix.MSKEW_X] * h + m[Matrix.MTRANS_X];
        float y2 = m[Matrix.MSKEW_Y] * fakeBmpX + m[Matrix.MSCALE_Y] * h + m[Matrix.MTRANS_Y];

        float x3 = m[Matrix.MSCALE_X] * w + m[Matrix.MSKEW_X] * h + m[Matrix.MTRANS_X];
        float y3 = m[Matrix.MSKEW_Y] * w + m[Matrix.MSCALE_Y] * h + m[Matrix.MTRANS_Y];

        // Corners are stored as top-left, top-right, bottom-right, bottom-left so that consecutive
        // indices share a side. isPointInQuad relies on this order when it measures sides and
        // builds triangles.
        transformedXs[0] = x0;
        transformedYs[0] = y0;

        transformedXs[1] = x1;
        transformedYs[1] = y1;

        transformedXs[2] = x3;
        transformedYs[2] = y3;

        transformedXs[3] = x2;
        transformedYs[3] = y2;

        return isPointInQuad(transformedXs, transformedYs, event.getX(0), event.getY(0));
    }

    /**
     * Translation is skipped entirely when the refreshed center is already past the given edge, so
     * an item that crossed that edge can no longer move in any direction through this method.
     */
    public void translate(int edge, float dx, float dy) {
        refreshCenter();
        if(isOutOfBounds(edge,center.x, center.y)){
            return;
        }
        this.matrix.postTranslate(dx, dy);
    }

    // Center is the midpoint between the transformed top-left corner and the given point
    private void translateCenter(float x, float y) {
        float[] m = new float[9];
        matrix.getValues(m);
        float fakeBmpX = 0;
        float fakeBmpY = 0;

        float topLeftX = m[Matrix.MSCALE_X] * fakeBmpX + m[Matrix.MSKEW_X] * fakeBmpY + m[Matrix.MTRANS_X];
        float topLeftY = m[Matrix.MSKEW_Y] * fakeBmpX + m[Matrix.MSCALE_Y] * fakeBmpY + m[Matrix.MTRANS_Y];

        float centerX = (topLeftX + x) / 2f;
        float centerY = (topLeftY + y) / 2f;

        this.center.set(centerX, centerY);
    }

    /**
     * Returns false when disabled, frozen, or when a down event misses the item, so the view can
     * offer the touch to other items. Every other path returns true to keep receiving the gesture.
     */
    public boolean onTouchEvent(MotionEvent event) {

        if (!enabled||isFrozen) return false;

        float scale = 1f;

        switch (MotionEventCompat.getActionMasked(event)) {
            case MotionEvent.ACTION_DOWN:
                // --- Delete button ---
                if (isInRect(event, deleteButtonRect)) {
                    // The item is removed from the view's list before the listener runs, so
                    // onDelete sees a list without it.
                    int index = collageView.getListItem().indexOf(BaseCollageItem.this);
                    collageView.getListItem().remove(index);
                    if (listener != null) listener.onDelete(this);
                } else if (isInRect(event, editButtonRect)) {
                    if (listener != null) listener.onEditClick(this);
                }
                // --- Rotate handle ---
                else if (isInsideExpandedBounds(event)) {
                    isRotating = true;
                    lastRotation = getAngle(event);
                    setCenterFromEvent(event);
                    lastCenterDistance = distanceFromCenter(event);
                } else if (isInRect(event, flipButtonRect)) {
                    // Mirrors horizontally about the vertical line through the item's true center,
                    // so the item flips in place. isFlipped toggles on each flip.
                    PointF pivot = new PointF();
                    fillCenter(pivot);
                    matrix.postScale(-1, 1, pivot.x, pivot.y);
                    isFlipped = !isFlipped;
                } else if (containsPoint(event)) {
                    // --- Drag start ---
                    isPressed = true;
                    lastTouchX = event.getX(0);
                    lastTouchY = event.getY(0);
                } else { // touched outside item
                    collageView.invalidate();
                    if (listener != null) listener.onTouchOutside(this);
                    return false;
                }
                return true;

            case MotionEvent.ACTION_POINTER_DOWN:
                // A second finger always cancels rotate and drag. Scaling starts only if the
                // fingers are more than 20px apart, which avoids a huge ratio from a tiny starting
                // span.
                if (getPinchSpan(event) > PINCH_THRESHOLD) {
                    initialSpan = getPinchSpan(event);
                    isScaling = true;
                    setCenterFromEvent(event);
                } else isScaling = false;
                isRotating = isPressed = false;
                return true;

            case MotionEvent.ACTION_MOVE:
                if (isScaling) {
                    float span = getPinchSpan(event);
                    if (span != 0 && !(span < PINCH_THRESHOLD)) {
                        // Ratio against the span of the last accepted move, so the item follows
                        // the fingers and stays put while they hold still. Spans under
                        // PINCH_THRESHOLD leave scale at 1.
                        scale = span / initialSpan;
                    }
                    // Estimates the current scale from the horizontal distance between the flip
                    // button and the resize button. scaleBase starts at 0, so subclasses must set it
                    // before scaling, or this divides by zero and yields Infinity or NaN.
                    float currentScale = (float) (Math.abs(flipButtonRect.left - resizeButtonRect.left) * scale / scaleBase);
                    // Scaling is refused only when it moves further past a limit. For example,
                    // with initialSpan 200 and span 220, scale is 1.1. If the button distance is
                    // 300 and scaleBase 250, currentScale is 1.32, below maxScale 1.5, so the step
                    // is applied and initialSpan becomes 220. When the step is refused,
                    // initialSpan stays put, so the fingers must return toward it before scaling
                    // resumes.
                    if ((currentScale <= minScale && scale < 1f) || (currentScale >= maxScale && scale > 1f)) scale = 1f;
                    else if (scale != 1f) initialSpan = span;
                    matrix.postScale(scale, scale, center.x, center.y);
                } else if (isRotating) {
                    // --- Rotate + Proportional Scale ---
                    float currentAngle = getAngle(event);
                    float deltaAngle = currentAngle - lastRotation;
                    // The item turns twice the finger's angular change. A move from 30 to 35
                    // degrees around the top-left corner rotates the item 10 degrees about center.
                    float sensitivity = 2f;

                    matrix.postRotate(sensitivity * deltaAngle, center.x, center.y);
                    lastRotation = currentAngle;

                    // Scaling just like pinch
                    float currentDistance = distanceFromCenter(event);
                    // Proportional to how far the finger moved from center since the last accepted
                    // step. For example, 110 / 100 grows the item by 1.1.
                    float handleScale = currentDistance / lastCenterDistance;

                    // Clamp scale between minScale/maxScale to avoid collapsing
                    if ((currentDistance / initialDistance <= minScale && handleScale < 1f) ||
                            currentDistance / initialDistance >= maxScale && handleScale > 1f) {
                        // While pinned at a limit, leaving the widened handle area ends the rotate
                        // mode for the rest of this gesture.
                        if (!isInsideExpandedBounds(event)) {
                            // touch is no longer on the element, stop rotating
                            isRotating = false;
                        }
                        handleScale = 1f;
                    } else {
                        lastCenterDistance = currentDistance;
                    }

                    // Apply synchronized scaling
                    matrix.postScale(handleScale, handleScale, center.x, center.y);
                } else if (isPressed) {
                    // --- Dragging ---
                    float x = event.getX(0);
                    float y = event.getY(0);

                    float disX = x - lastTouchX;
                    float disY = y - lastTouchY;
                    Log.d(LOG_TAG,"disX = "+disX+ " disY = "+disY);
                    // Movement must first reach 10px on either axis to count as a drag. After
                    // that, isMoving lets every later delta through, however small.
                    if(isMoving || (Math.abs(disX) >= DRAG_THRESHOLD || Math.abs(disY) >= DRAG_THRESHOLD)) {
                        // Outside the collage the item stops, and lastTouchX/Y keep the last
                        // accepted point. If the finger comes back inside, the whole offset since
                        // then is applied in one step.
                        if (isInsideCollage(event)) {
                            isMoving = true;
                            matrix.postTranslate(x - lastTouchX, y - lastTouchY);
                            lastTouchX = x;
                            lastTouchY = y;
                        } else {
                            isMoving = false;
                        }
                    } else {
                        isMoving = false;
                    }
                    if (listener != null && isMoving) {
                        listener.onDragMove(this);
                    }
                }
                return true;

            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                // A press that never became a drag is reported as a tap, with openMenu false. A
                // drag is reported through onDragEnd instead, so one gesture never triggers both.
                if (listener != null && isPressed && !isMoving && enabled) {
                    listener.onTap(this, false);
                }
                if (listener != null && isMoving) {
                    listener.onDragEnd(this);
                }
                // Resets every mode so the next down event starts a fresh gesture. isReleased
                // stays true until something else clears it.
                isRotating = isPressed = isScaling = isMoving = false;
                isReleased = true;
                return true;
        }

        return true;
    }

    public OnItemActionListener getListener() {
        return listener;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public Bitmap getBitmap() {
        return itemBitmap;
    }

    /**
     * Sums the areas of the four triangles formed by the point and each side; the point lies
     * inside when the sum matches the quad area. The quad is treated as a rectangle, with area a *
     * b from two adjacent sides. For a point outside, the triangles overlap and their sum exceeds
     * that area.
     */
    private boolean isPointInQuad(float[] xs, float[] ys, float px, float py) {
        if (xs.length < 4 || ys.length < 4) {
            return false; // invalid quad
        }

        // Calculate distances between each vertex (side lengths)
        double a = Math.hypot(xs[0] - xs[1], ys[0] - ys[1]);
        double b = Math.hypot(xs[1] - xs[2], ys[1] - ys[2]);
        double c = Math.hypot(xs[3] - xs[2], ys[3] - ys[2]);
        double d = Math.hypot(xs[0] - xs[3], ys[0] - ys[3]);

        double p1 = Math.hypot(px - xs[0], py - ys[0]);
        double p2 = Math.hypot(px - xs[1], py - ys[1]);
        double p3 = Math.hypot(px - xs[2], py - ys[2]);
        double p4 = Math.hypot(px - xs[3], py - ys[3]);

        // Compute semi-perimeters for the four triangles
        double t1s1 = (a + p1 + p2) / 2.0;
        double t1s2 = (b + p2 + p3) / 2.0;
        double t2s1 = (c + p3 + p4) / 2.0;
        double t2s2 = (d + p4 + p1) / 2.0;

        // Calculate triangle areas using Heron's formula
        double t1a1 = Math.sqrt((t1s1 - a) * t1s1 * (t1s1 - p1) * (t1s1 - p2));
        double t1a2 = Math.sqrt((t1s2 - b) * t1s2 * (t1s2 - p2) * (t1s2 - p3));
        double t2a1 = Math.sqrt((t2s1 - c) * t2s1 * (t2s1 - p3) * (t2s1 - p4));
        double t2a2 = Math.sqrt((t2s2 - d) * t2s2 * (t2s2 - p4) * (t2s2 - p1));

        double quadArea = a * b;
        double totalTriangleArea = t1a1 + t1a2 + t2a1 + t2a2;

        // Allow small precision error
        return Math.abs(quadArea - totalTriangleArea) < 0.5;
    }

    protected float distanceFromCenter(MotionEvent e) {
        return (float) Math.hypot(e.getX(0) - center.x, e.getY(0) - center.y);
    }

    // Angle of the touch point around the transformed top-left corner
    protected float getAngle(MotionEvent e) {
        // Measures around the transformed top-left corner, not center. The angle is in degrees
        // from -180 to 180, with y growing downward, so positive angles run clockwise on screen.
        float[] m = new float[9];
        matrix.getValues(m);
        float fakeBmpX = 0;
        float fakeBmpY = 0;
        float cX = m[Matrix.MSCALE_X] * fakeBmpX + m[Matrix.MSKEW_X] * fakeBmpY + m[Matrix.MTRANS_X];
        float cY = m[Matrix.MSKEW_Y] * fakeBmpX + m[Matrix.MSCALE_Y] * fakeBmpY + m[Matrix.MTRANS_Y];
        float dx = e.getX(0) - cX;
        float dy = e.getY(0) - cY;
        return (float) Math.toDegrees(Math.atan2(dy, dx));
    }

    /**
     * Bounds are inclusive on all four sides and only the first pointer is checked.
     */
    protected boolean isInRect(MotionEvent e, Rect rect) {
        return e.getX(0) >= rect.left && e.getX(0) <= rect.right &&
               e.getY(0) >= rect.top && e.getY(0) <= rect.bottom;
    }

    /**
     * Writes the middle of the top-left to bottom-right diagonal into the caller's point. It gives
     * the same value refreshCenter would store, but leaves the center field unchanged.
     */
    protected void fillCenter(PointF pivot) {
        float[] m = new float[9];
        matrix.getValues(m);
        float fakeBmpX = 0;
        float fakeBmpY = 0;
        float w = itemBitmap.getWidth();
        float h = itemBitmap.getHeight();
        float tlX = m[Matrix.MSCALE_X] * fakeBmpX + m[Matrix.MSKEW_X] * fakeBmpY + m[Matrix.MTRANS_X];
        float tlY = m[Matrix.MSKEW_Y] * fakeBmpX + m[Matrix.MSCALE_Y] * fakeBmpY + m[Matrix.MTRANS_Y];
        float brX = m[Matrix.MSCALE_X] * w + m[Matrix.MSKEW_X] * h + m[Matrix.MTRANS_X];
        float brY = m[Matrix.MSKEW_Y] * w + m[Matrix.MSCALE_Y] * h + m[Matrix.MTRANS_Y];
        pivot.set((tlX + brX) / 2f, (tlY + brY) / 2f);
    }

    protected float distanceTo(float x, float y) {
        return (float) Math.hypot(x - center.x, y - center.y);
    }

    /**
     * Uses raw screen coordinates against the view's on-screen rectangle, so the test holds even
     * when the view is offset inside its window. Edges count as inside.
     */
    protected boolean isInsideCollage(MotionEvent event) {
        float rawX = event.getRawX();
        float rawY = event.getRawY();

        int[] location = new int[2];
        collageView.getLocationOnScreen(location);
        int offsetX = location[0];
        int offsetY = location[1];

        int width = collageView.getWidth();
        int height = collageView.getHeight();

        return !(rawX < offsetX) && !(rawX > offsetX + width) &&
                !(rawY < offsetY) && !(rawY > offsetY + height);
    }

    // -------------------- Listener --------------------
    public interface OnItemActionListener {
        void onTouchOutside(BaseCollageItem item);
        void onTap(BaseCollageItem item, boolean openMenu);
        void onDelete(BaseCollageItem item);
        void onEditClick(BaseCollageItem item);
        void onDragMove(BaseCollageItem item);
        void onDragEnd(BaseCollageItem item);
    }

    public void setListener(OnItemActionListener listener) {
        this.listener = listener;
    }
}
