/*
 * Holds one bitmap sticker drawn through a Matrix on a PIPView and turns touches and step commands
 * into edits of that matrix. onTouchEvent picks a mode on the first finger (edit, delete,
 * rotate-and-resize, flip or drag), and a second finger switches to pinch; each later move posts a
 * rotate, scale or translate about centerPoint and invalidates the view. The step methods for
 * moving, rotating and zooming first refresh centerPoint from the matrix, then post a single
 * change. Scaling is bounded by minScale, maxScale and halfDiagonal, so initScaleLimit and
 * updateHalfDiagonal must run once contentBitmap is set. After release, the methods that guard
 * against null fields return early.
 */
package app.media;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.view.MotionEvent;

import androidx.core.content.ContextCompat;
import androidx.core.view.MotionEventCompat;

import com.me.hoavt.photo.pip.PIPView;

public abstract class BaseStickerModel extends BaseModel {

    private static final String LOG_TAG = "BaseStickerModel";

    // Scale
    public static final float SCALE_UP_FACTOR = 1.05f;
    /**
     * Each zoom step multiplies the size by these factors about the center, so ten zoomIn calls
     * grow the sticker by 1.05^10, about 1.63 times.
     */
    public static final float SCALE_DOWN_FACTOR = 0.95f;
    /**
     * Lower and upper limits on the sticker's on-screen width relative to its bitmap width, both
     * set by initScaleLimit and 0 until it runs.
     */
    protected float minScale;
    protected float maxScale;

    // Move
    public static final float MOVE_STEP = 10f;

    // Direction
    public static final int DIRECTION_UP = 0;
    /**
     * Codes shared by moveByDirection and isBeyondEdge; each maps to one switch branch in both.
     */
    public static final int DIRECTION_DOWN = 1;
    public static final int DIRECTION_LEFT = 2;
    public static final int DIRECTION_RIGHT = 3;

    // Rotate
    public static final float ROTATION_STEP_SMALL = 5f;

    // Mode
    public static final int MODE_NONE = 0;

    // Alpha
    public static final int MAX_ALPHA = 255;

    // Step
    public static final int UNIT_STEP = 1;

    // Touch
    public static final int TOUCH_PADDING = 20;
    public final float resizeTouchRadius = 10f;
    /**
     * A second finger must land more than this many pixels from the first before a pinch starts.
     */
    protected final float minPinchDistance = 20f;

    // Bitmap
    protected Bitmap deleteIcon, resizeIcon, flipIcon, editIcon, contentBitmap;

    // Dimensions
    protected int deleteIconWidth, deleteIconHeight;
    protected int resizeIconWidth, resizeIconHeight;
    protected int flipIconWidth, flipIconHeight;
    protected int editIconWidth, editIconHeight;

    // Paints
    protected Paint bitmapPaint, borderPaint;

    // Matrix & Transform
    protected Matrix transformMatrix;
    /**
     * Icons are measured at 70 percent of their decoded size.
     */
    private final float iconScale = 0.7f;

    // Control Rects
    protected Rect deleteRect, boundsRect, flipRect, editRect;

    // Touch State
    protected boolean isRotating, isDragging, selected;
    /**
     * Angle in degrees from the mapped top-left corner to the finger at the previous rotate step;
     * each move rotates by the change from it.
     */
    protected float lastRotation;
    protected float lastTouchX, lastTouchY;
    private boolean isPinching;
    protected float initialPinchDistance;
    /**
     * Half the bitmap's diagonal in bitmap pixels, the divisor in the rotate and zoom limit
     * checks, so it must be nonzero before they run.
     */
    protected double halfDiagonal;
    protected int selectedIndex = -1;

    // Center & Scale Tracking
    protected PointF centerPoint = new PointF();
    /**
     * Finger distance from centerPoint at the previous accepted resize step; a new distance over
     * this gives the step's scale factor.
     */
    protected float initialRadius;
    protected float scaleFactor = 1f;
    /**
     * Set by zoom when a step was refused at a limit, so callers can poll isScaleLimitReached.
     */
    private boolean scaleLimitReached;
    /**
     * Set by moveByDirection when the center was already past the edge in the requested direction
     * and the step was skipped.
     */
    private boolean outOfBounds;
    /**
     * False until a drag has passed the jitter threshold, after which every move translates.
     */
    protected boolean isMoved;

    // Listener
    private ValueListener listener = null;

    // Internal
    protected float[] matrixValues = new float[9];

    /**
     * Builds the matrix, paints and icons at once, so every sticker starts with an identity
     * transform and its control icons loaded.
     */
    protected BaseStickerModel(PIPView view) {
        super(view);
        initMatrixAndPaints();
    }

    /**
     * Decodes each icon only when its field is still null, so a later call reuses bitmaps already
     * loaded.
     */
    private void loadIcons() {
        if (editIcon == null)
            editIcon = BitmapFactory.decodeResource(context.getResources(), com.me.hoavt.photo.pip.R.drawable.icon_edit);

        if (deleteIcon == null)
            deleteIcon = BitmapFactory.decodeResource(context.getResources(), com.me.hoavt.photo.pip.R.drawable.icon_delete);

        if (flipIcon == null)
            flipIcon = BitmapFactory.decodeResource(context.getResources(), com.me.hoavt.photo.pip.R.drawable.icon_flip);

        if (resizeIcon == null)
            resizeIcon = BitmapFactory.decodeResource(context.getResources(), com.me.hoavt.photo.pip.R.drawable.icon_resize);

        // Sizes are truncated to int, so a 48-pixel icon gives 48 × 0.7 = 33.6, stored as 33.
        if (deleteIcon != null) {
            deleteIconWidth = (int) (deleteIcon.getWidth() * iconScale);
            deleteIconHeight = (int) (deleteIcon.getHeight() * iconScale);
        }
        if (resizeIcon != null) {
            resizeIconWidth = (int) (resizeIcon.getWidth() * iconScale);
            resizeIconHeight = (int) (resizeIcon.getHeight() * iconScale);
        }
        if (flipIcon != null) {
            flipIconWidth = (int) (flipIcon.getWidth() * iconScale);
            flipIconHeight = (int) (flipIcon.getHeight() * iconScale);
        }
        if (editIcon != null) {
            editIconWidth = (int) (editIcon.getWidth() * iconScale);
            editIconHeight = (int) (editIcon.getHeight() * iconScale);
        }

        // The control rects start empty and are replaced on every call.
        deleteRect = new Rect();
        boundsRect = new Rect();
        flipRect = new Rect();
        editRect = new Rect();
    }

    private void initMatrixAndPaints() {
        transformMatrix = new Matrix();
        initPaints();
        loadIcons();
    }

    /**
     * Maps the bitmap's far corner (width, height) through the matrix and hands it to setCenter,
     * which averages it with the mapped top-left. Example: a pure translate of (50, 80) on a
     * 200×100 bitmap maps the corner to (250, 180), giving a center of (150, 130).
     */
    private void updateCenter() {
        if (transformMatrix == null || contentBitmap == null)
            return;

        float[] matrixValues = new float[9];
        transformMatrix.getValues(matrixValues);
        float x2 = matrixValues[0] * contentBitmap.getWidth() + matrixValues[1] * contentBitmap.getHeight() + matrixValues[2];
        float y2 = matrixValues[3] * contentBitmap.getWidth() + matrixValues[4] * contentBitmap.getHeight() + matrixValues[5];

        setCenter(x2, y2);
    }

    private void initPaints() {
        // The bitmap paint smooths scaled and rotated drawing; the border paint draws 2-pixel
        // outlines only.
        bitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        borderPaint = new Paint();
        borderPaint.setFilterBitmap(true);
        borderPaint.setColor(ContextCompat.getColor(context, com.me.hoavt.photo.pip.R.color.colorPrimaryDark));
        borderPaint.setAntiAlias(true);
        borderPaint.setDither(true);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(2f);
    }

    // ---------- Scaling ----------
    public void zoomIn() {
        zoom(SCALE_UP_FACTOR);
    }

    public void zoomOut() {
        zoom(SCALE_DOWN_FACTOR);
    }

    public boolean isScaleLimitReached() {
        return scaleLimitReached;
    }

    /**
     * Derives the limits from the view width. Example: an 800-pixel view and a 400-pixel bitmap
     * give minScaleSize 100, minScale 100 / 400 = 0.25 and maxScale 800 / 400 = 2; a bitmap under
     * 100 pixels gets minScale 1, one over 800 gets maxScale 1.
     */
    protected void initScaleLimit() {
        if (view == null || contentBitmap == null)
            return;

        float minScaleSize = view.getWidth() / 8;
        if (contentBitmap.getWidth() < minScaleSize) {
            minScale = 1;
        } else {
            minScale = minScaleSize / contentBitmap.getWidth();
        }

        if (contentBitmap.getWidth() > view.getWidth()) {
            maxScale = 1;
        } else {
            maxScale = view.getWidth() / contentBitmap.getWidth();
        }

        Logger.log(LOG_TAG, "initScaleLimit: min=" + minScale + "_max=" + maxScale);

    }

    // ---------- Movement ----------
    public void moveUp() {
        moveByDirection(DIRECTION_UP);
    }

    public void moveDown() {
        moveByDirection(DIRECTION_DOWN);
    }

    public void moveLeft() {
        moveByDirection(DIRECTION_LEFT);
    }

    public void moveRight() {
        moveByDirection(DIRECTION_RIGHT);
    }

    // ---------- Rotation ----------
    public void rotateLeft90() {
        rotateBy(-90f);
    }

    public void rotateRight90() {
        rotateBy(90f);
    }

    public void rotateLeft5() {
        rotateBy(-ROTATION_STEP_SMALL);
    }

    public void rotateRight5() {
        rotateBy(ROTATION_STEP_SMALL);
    }

    // ---------- Alpha Control ----------
    public void setAlpha(int alpha) {
        // Values outside 20 to 255 are ignored with no change and no redraw.
        if (alpha < 20 || alpha > MAX_ALPHA)
            return;
        bitmapPaint.setAlpha(alpha);
        view.invalidate();
    }

    public int getAlpha() {
        return bitmapPaint.getAlpha();
    }

    public Bitmap getBitmap() {
        return contentBitmap;
    }

    // ---------- Transformation ----------
    public Matrix getMatrix() {
        return transformMatrix;
    }

    /**
     * Stores the given instance itself, so later edits here also change the caller's matrix.
     */
    public void setMatrix(Matrix matrix) {
        this.transformMatrix = matrix;
    }

    // ---------- State ----------
    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }

    // ---------- Touch Area Checks ----------
    protected boolean isInResizeArea(MotionEvent event) {
        // Tests boundsRect grown by TOUCH_PADDING on every side; a rect of (100, 100, 300, 300)
        // accepts touches from 80 to 320 on both axes.
        if (event == null || boundsRect == null)
            return false;

        int left = boundsRect.left - TOUCH_PADDING;
        int top = boundsRect.top - TOUCH_PADDING;
        int right = boundsRect.right + TOUCH_PADDING;
        int bottom = boundsRect.bottom + TOUCH_PADDING;

        return event.getX(0) >= left &&
                event.getX(0) <= right &&
                event.getY(0) >= top &&
                event.getY(0) <= bottom;
    }

    /**
     * Maps the four bitmap corners through the matrix and tests the first pointer against the
     * resulting quad, so hits follow rotation, scale and flip.
     */
    public boolean isInsideBitmap(MotionEvent event) {
        if (transformMatrix == null || contentBitmap == null)
            return false;

        float[] values = new float[9];
        transformMatrix.getValues(values);

        float x0 = 0 * values[0] + 0 * values[1] + values[2];
        float y0 = 0 * values[3] + 0 * values[4] + values[5];

        float x1 = contentBitmap.getWidth() * values[0] + 0 * values[1] + values[2];
        float y1 = contentBitmap.getWidth() * values[3] + 0 * values[4] + values[5];

        float x2 = 0 * values[0] + contentBitmap.getHeight() * values[1] + values[2];
        float y2 = 0 * values[3] + contentBitmap.getHeight() * values[4] + values[5];

        float x3 = contentBitmap.getWidth() * values[0] + contentBitmap.getHeight() * values[1] + values[2];
        float y3 = contentBitmap.getWidth() * values[3] + contentBitmap.getHeight() * values[4] + values[5];

        // Corners are ordered (0,0), (w,0), (w,h), (0,h), walking around the edge as isPointInQuad
        // expects.
        float[] xCoords = new float[]{x0, x1, x3, x2};
        float[] yCoords = new float[]{y0, y1, y3, y2};

        return isPointInQuad(xCoords, yCoords, event.getX(0), event.getY(0));
    }

    // ---------- Listener ----------
    public BaseStickerModel setListener(ValueListener listener) {
        this.listener = listener;
        return this;
    }

    public ValueListener getListener() {
        return listener;
    }

    // ---------- Bound Checks ----------
    public boolean isOutOfBounds() {
        return outOfBounds;
    }

    // ---------- Rotate, Angle & Distance ----------
    protected float angleToTouch(MotionEvent event) {
        if (event == null || transformMatrix == null)
            return 0;

        float[] matrixValues = new float[9];
        transformMatrix.getValues(matrixValues);

        float topLeftX = matrixValues[0] * 0 + matrixValues[1] * 0 + matrixValues[2];
        float topLeftY = matrixValues[3] * 0 + matrixValues[4] * 0 + matrixValues[5];

        double rad = Math.atan2(event.getY(0) - topLeftY, event.getX(0) - topLeftX);
        return (float) Math.toDegrees(rad);
    }

    /**
     * Uses only the first pointer; distanceToCenter does the same for a given point.
     */
    protected float distanceFromCenter(MotionEvent event) {
        return (float) Math.hypot(event.getX(0) - centerPoint.x, event.getY(0) - centerPoint.y);
    }

    protected float distanceToCenter(float x, float y) {
        return (float) Math.hypot(x - centerPoint.x, y - centerPoint.y);
    }

    /**
     * Any count other than exactly two pointers gives 0, which the pinch code treats as no scale.
     */
    protected float pointerDistance(MotionEvent event) {
        if (event == null)
            return 0;

        if (event.getPointerCount() == 2) {
            float dx = event.getX(0) - event.getX(1);
            float dy = event.getY(0) - event.getY(1);
            return (float) Math.sqrt(dx * dx + dy * dy);
        }
        return 0;
    }

    // ---------- Touch Events ----------
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        Logger.log(LOG_TAG, "onTouchEvent: BaseStickerModel");
        if (view == null)
            return false;

        // Only the outside branch of ACTION_DOWN clears this, and the final setSelected uses it,
        // so any other action leaves the sticker selected.
        boolean handled = true;
        switch (MotionEventCompat.getActionMasked(event)) {
            case MotionEvent.ACTION_DOWN:
                Logger.log(LOG_TAG, "ACTION_DOWN BaseStickerModel");
                // The edit icon responds only for TextSticker instances; other stickers fall
                // through to the delete check.
                if ((this instanceof TextSticker) && isEventInRect(event, editRect)) {
                    if (listener != null)
                        listener.onEditIconTouched(index);
                } else if (isEventInRect(event, deleteRect)) {
                    Logger.log(LOG_TAG, "isInDelete");
                    if (listener != null) {
                        Logger.log(LOG_TAG, "idx=" + index + ": this=" + this);
                        listener.onDeleteIconTouched(index);
                    }
                } else if (isInResizeArea(event)) {
                    // Records the starting angle, pivot and finger radius that later ACTION_MOVE
                    // steps measure their changes against.
                    isRotating = true;
                    lastRotation = angleToTouch(event);
                    updatePivot(event);
                    initialRadius = distanceFromCenter(event);
                    Logger.log(LOG_TAG, "isInResize");
                } else if (isEventInRect(event, flipRect)) {
                    // Mirrors horizontally about the bitmap's current center, so the flip leaves
                    // the sticker in place.
                    PointF point = new PointF();
                    computeCenter(point);
                    transformMatrix.postScale(-1f, 1f, point.x, point.y);
                    Logger.log(LOG_TAG, "isInFlip");
                } else if (isInsideBitmap(event)) {
                    Logger.log(LOG_TAG, "isInBitmap");
                    // Stores the finger position that each translate is measured from, and clears
                    // isMoved so the jitter threshold applies again.
                    isDragging = true;
                    lastTouchX = event.getX(0);
                    lastTouchY = event.getY(0);
                    isMoved = false;
                    isPinching = false;
                    setSelected(true);
                } else {
                    Logger.log(LOG_TAG, "outside");
                    setSelected(false);
                    handled = false;
                }
                view.invalidate();
                break;

            case MotionEvent.ACTION_POINTER_DOWN:
                // A second finger closer than minPinchDistance gives no pinch, and drag and rotate
                // stop either way, so the move branch does nothing until a new ACTION_DOWN.
                if (pointerDistance(event) > minPinchDistance) {
                    initialPinchDistance = pointerDistance(event);
                    isPinching = true;
                    updatePivot(event);
                } else {
                    isPinching = false;
                }
                isDragging = false;
                isRotating = false;
                break;

            case MotionEvent.ACTION_MOVE:
                // Moves whose screen position lies outside the view are dropped whole, leaving the
                // sticker and all stored touch values unchanged.
                if (isOutsideView(event)) {
                    break;
                }
                Logger.log(LOG_TAG, "ACTION_MOVE BaseStickerModel");

                if (isPinching) {
                    float scale = 1;
                    float pointerDistance = pointerDistance(event);
                    if (pointerDistance != 0 && pointerDistance >= minPinchDistance) {
                        // The factor is taken against the distance of the last accepted move, so
                        // the sticker follows the fingers and stays put while they hold still.
                        scale = pointerDistance / initialPinchDistance;
                    }

                    // Multiplies the horizontal gap between flipRect and boundsRect by the pending
                    // factor and divides by the bitmap width to get the width ratio after this
                    // step. Example: a 300 gap on a 200-pixel bitmap with scale 1.4 gives 2.1,
                    // which reaches a maxScale of 2, so scale becomes 1.
                    float delta = Math.abs(flipRect.left - boundsRect.left) * scale;
                    float currentScale = delta / contentBitmap.getWidth();
                    if ((currentScale <= minScale && scale < 1) ||
                            (currentScale >= maxScale && scale > 1)) {
                        scale = 1;
                    } else if (scale != 1) {
                        initialPinchDistance = pointerDistance;
                    }
                    transformMatrix.postScale(scale, scale, centerPoint.x, centerPoint.y);
                    view.invalidate();
                } else if (isRotating) {
                    // Rotates by twice the change in angle about centerPoint; when atan2 wraps
                    // past ±180 the change jumps by 360, and twice that is 720, a whole number of
                    // turns with no visible effect.
                    transformMatrix.postRotate(2 * (angleToTouch(event) - lastRotation), centerPoint.x, centerPoint.y);
                    lastRotation = angleToTouch(event);
                    // Finger distance over the previous radius gives the step's factor; going from
                    // 100 to 110 pixels gives 1.1.
                    scaleFactor = distanceFromCenter(event) / initialRadius;

                    // The limit test divides the finger's distance from centerPoint by
                    // halfDiagonal; at a limit the factor is forced to 1, and rotation stops once
                    // the finger leaves the padded bounds.
                    if (((distanceFromCenter(event) / halfDiagonal) <= minScale && scaleFactor < 1) ||
                            ((distanceFromCenter(event) / halfDiagonal) >= maxScale && scaleFactor > 1)) {
                        scaleFactor = 1;
                        if (!isInResizeArea(event)) {
                            isRotating = false;
                        }
                    } else {
                        // Only accepted steps move the reference radius, so each factor is
                        // relative to the previous step, not to the gesture start.
                        initialRadius = distanceFromCenter(event);
                    }
                    transformMatrix.postScale(scaleFactor, scaleFactor, centerPoint.x, centerPoint.y);
                    view.invalidate();
                } else if (isDragging) {
                    float newX = event.getX(0);
                    float newY = event.getY(0);
                    // Ignore small jitter until the drag has actually started
                    if (!isMoved && Math.abs(newX - lastTouchX) < 10f && Math.abs(newY - lastTouchY) < 10f) {
                        isMoved = false;
                    } else {
                        // Past the jitter threshold, a move outside the view clears isMoved
                        // instead of translating, so the threshold must be crossed again.
                        if (isOutsideView(event)) {
                            isMoved = false;
                        } else {
                            isMoved = true;
                            transformMatrix.postTranslate(newX - lastTouchX, newY - lastTouchY);
                            lastTouchX = newX;
                            lastTouchY = newY;
                        }
                    }
                    view.invalidate();
                }
                break;

            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                Logger.log(LOG_TAG, "ACTION_UP");
                // Clears every mode so the next gesture starts only from a fresh ACTION_DOWN.
                isRotating = false;
                isDragging = false;
                isPinching = false;

                isMoved = false;

                view.invalidate();
                break;
        }
        // Returning false for a touch outside the sticker tells the caller this sticker did not
        // take the event.
        setSelected(handled);
        return handled;
    }

    /**
     * Edges count as inside, and only the first pointer is tested.
     */
    protected boolean isEventInRect(MotionEvent event, Rect rect) {
        if (event == null || rect == null)
            return false;

        return event.getX(0) >= rect.left &&
                event.getX(0) <= rect.right &&
                event.getY(0) >= rect.top &&
                event.getY(0) <= rect.bottom;
    }

    /**
     * Places the pivot midway between the mapped top-left corner and the finger. Example: top-left
     * at (100, 100) and a touch at (300, 200) give (200, 150).
     */
    protected void updatePivot(MotionEvent event) {
        if (transformMatrix == null || centerPoint == null)
            return;

        float[] values = new float[9];
        transformMatrix.getValues(values);

        float topLeftX = values[0] * 0 + values[1] * 0 + values[2];
        float topLeftY = values[3] * 0 + values[4] * 0 + values[5];

        float touchX = topLeftX + event.getX(0);
        float touchY = topLeftY + event.getY(0);

        centerPoint.set(touchX / 2f, touchY / 2f);
    }

    /**
     * Averages the mapped top-left and the mapped (width, height) corner, which gives the bitmap's
     * center on screen under any rotate, scale or flip.
     */
    protected void computeCenter(PointF centerPoint) {
        if (centerPoint == null || transformMatrix == null || contentBitmap == null)
            return;

        float[] matrixValues = new float[9];
        transformMatrix.getValues(matrixValues);
        float x1 = matrixValues[0] * 0 + matrixValues[1] * 0 + matrixValues[2];
        float x2 = matrixValues[0] * contentBitmap.getWidth() + matrixValues[1] * contentBitmap.getHeight() + matrixValues[2];
        float y1 = matrixValues[3] * 0 + matrixValues[4] * 0 + matrixValues[5];
        float y2 = matrixValues[3] * contentBitmap.getWidth() + matrixValues[4] * contentBitmap.getHeight() + matrixValues[5];

        centerPoint.set((x1 + x2) / 2, (y1 + y2) / 2);
    }

    // The point is inside when the four triangles it forms with the edges add up to the quad's area (Heron's formula)
    private boolean isPointInQuad(float[] xCoords, float[] yCoords, float px, float py) {
        // Arrays shorter than four points are rejected.
        if (xCoords.length < 4 || yCoords.length < 4) {
            return false;
        }
        double a = Math.hypot(xCoords[0] - xCoords[1], yCoords[0] - yCoords[1]);
        double b = Math.hypot(xCoords[1] - xCoords[2], yCoords[1] - yCoords[2]);
        double c = Math.hypot(xCoords[3] - xCoords[2], yCoords[3] - yCoords[2]);
        double d = Math.hypot(xCoords[0] - xCoords[3], yCoords[0] - yCoords[3]);
        double p = Math.hypot(px - xCoords[0], py - yCoords[0]);
        double q = Math.hypot(px - xCoords[1], py - yCoords[1]);
        double r = Math.hypot(px - xCoords[2], py - yCoords[2]);
        double s = Math.hypot(px - xCoords[3], py - yCoords[3]);

        double s1 = (a + p + q) / 2;
        double s2 = (b + q + r) / 2;
        double s3 = (c + r + s) / 2;
        double s4 = (d + s + p) / 2;

        // a times b is taken as the quad's area, which matches for the rectangles that rotation,
        // flips and uniform scaling produce; a gap under 0.5 square pixels counts as inside.
        // Example: for a 100×50 quad, any inner point gives triangles summing to 5000.
        return Math.abs(a * b -
                (Math.sqrt((s1 - a) * s1 * (s1 - p) * (s1 - q))
                        + Math.sqrt((s2 - b) * s2 * (s2 - q) * (s2 - r))
                        + Math.sqrt((s3 - c) * s3 * (s3 - r) * (s3 - s))
                        + Math.sqrt((s4 - d) * s4 * (s4 - s) * (s4 - p)))) < 0.5;
    }

    /**
     * Checks the center against the view's own width and height in view coordinates, one axis per
     * direction, so moving back from an edge is still allowed.
     */
    protected boolean isBeyondEdge(int direction, float newX, float newY) {
        if (view == null)
            return false;

        view.getLocationOnScreen(new int[2]);
        int width = view.getWidth();
        int height = view.getHeight();

        switch (direction) {
            case DIRECTION_UP:
                if (newY < 0)
                    return true;
                break;
            case DIRECTION_RIGHT:
                if (newX > width)
                    return true;
                break;
            case DIRECTION_DOWN:
                if (newY > height)
                    return true;
                break;
            case DIRECTION_LEFT:
                if (newX < 0)
                    return true;
                break;
        }
        return false;
    }

    /**
     * Compares raw screen coordinates with the view's on-screen rectangle, so the test holds
     * wherever the view sits in the window.
     */
    private boolean isOutsideView(MotionEvent event) {
        if (event == null || view == null)
            return false;

        float x = event.getRawX();
        float y = event.getRawY();
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        return x < location[0] || x > location[0] + view.getWidth() ||
                y < location[1] || y > location[1] + view.getHeight();
    }

    // ---------- Movement Internals ----------
    private void moveByDirection(int direction) {
        // The check uses the center before the step, so a sticker can end up to MOVE_STEP pixels
        // past an edge before further steps that way are refused.
        updateCenter();
        if (centerPoint == null || transformMatrix == null || view == null)
            return;

        if (isBeyondEdge(direction, centerPoint.x, centerPoint.y)) {
            outOfBounds = true;
        } else {
            outOfBounds = false;
            switch (direction) {
                case DIRECTION_UP:
                    transformMatrix.postTranslate(0, -MOVE_STEP);
                    break;
                case DIRECTION_DOWN:
                    transformMatrix.postTranslate(0, MOVE_STEP);
                    break;
                case DIRECTION_LEFT:
                    transformMatrix.postTranslate(-MOVE_STEP, 0);
                    break;
                case DIRECTION_RIGHT:
                    transformMatrix.postTranslate(MOVE_STEP, 0);
                    break;
            }
            view.invalidate();
        }
    }

    private void rotateBy(float degrees) {
        if (transformMatrix == null || centerPoint == null || view == null)
            return;

        // Refreshes the center first so each step turns about the bitmap's current middle.
        updateCenter();
        transformMatrix.postRotate(degrees * UNIT_STEP, centerPoint.x, centerPoint.y);
        view.invalidate();
    }

    // Places the center midway between the mapped top-left corner and (x, y)
    private void setCenter(float x, float y) {
        float[] matrixValues = new float[9];
        transformMatrix.getValues(matrixValues);
        float x1 = matrixValues[0] * 0 + matrixValues[1] * 0 + matrixValues[2];
        float y1 = matrixValues[3] * 0 + matrixValues[4] * 0 + matrixValues[5];
        centerPoint.set((x1 + x) / 2, (y1 + y) / 2);
    }

    /**
     * updateCenter runs before the null checks, so the pivot reflects the latest matrix.
     */
    private void zoom(float scale) {
        updateCenter();
        if (boundsRect == null || transformMatrix == null || view == null)
            return;

        // The bounds center uses integer division, so an odd sum drops half a pixel.
        float centerX = (boundsRect.right + boundsRect.left) / 2;
        float centerY = (boundsRect.top + boundsRect.bottom) / 2;
        // A step is refused only when it would push further past a limit; a step back toward the
        // allowed range always passes.
        if (((distanceToCenter(centerX, centerY) / halfDiagonal) <= minScale) && scale < 1 ||
                ((distanceToCenter(centerX, centerY) / halfDiagonal) >= maxScale) && scale > 1) {
            scaleLimitReached = true;
            return;
        }
        scaleLimitReached = false;
        transformMatrix.postScale(scale, scale, centerPoint.x, centerPoint.y);
        view.invalidate();
    }

    // ---------- Cleanup ----------
    @Override
    public void release() {
        if (bitmapPaint != null) {
            bitmapPaint.reset();
            bitmapPaint = null;
        }
        if (borderPaint != null) {
            borderPaint.reset();
            borderPaint = null;
        }
        if (deleteIcon != null) {
            deleteIcon = BitmapRecycler.recycle(deleteIcon);
        }
        if (resizeIcon != null) {
            resizeIcon = BitmapRecycler.recycle(resizeIcon);
        }
        if (flipIcon != null) {
            flipIcon = BitmapRecycler.recycle(flipIcon);
        }
        if (editIcon != null) {
            editIcon = BitmapRecycler.recycle(editIcon);
        }
        if (deleteRect != null) {
            deleteRect.setEmpty();
            deleteRect = null;
        }
        if (boundsRect != null) {
            boundsRect.setEmpty();
            boundsRect = null;
        }
        if (flipRect != null) {
            flipRect.setEmpty();
            flipRect = null;
        }
        if (editRect != null) {
            editRect.setEmpty();
            editRect = null;
        }
        if (contentBitmap != null) {
            contentBitmap = BitmapRecycler.recycle(contentBitmap);
        }
        if (transformMatrix != null) {
            transformMatrix.reset();
            transformMatrix = null;
        }
        if (centerPoint != null) {
            centerPoint = null;
        }
        if (listener != null) {
            listener = null;
        }
    }

    /**
     * Example: a 300×400 bitmap has a diagonal of 500, giving 250.
     */
    protected void updateHalfDiagonal() {
        if (contentBitmap == null)
            return;
        halfDiagonal = (Math.hypot(contentBitmap.getWidth(), contentBitmap.getHeight())) / 2;
    }

    /**
     * Rescales only the matrix's translation entries; scale and rotation stay, and no redraw is
     * requested. The vertical factor is width × ratio over the current height, so width 600,
     * height 800 and ratio 1 turn a vertical offset of 400 into 300.
     */
    public void adjustToRatio(float ratio) {
        if (view == null || transformMatrix == null)
            return;

        int[] viewWH = {view.getWidth(), view.getHeight()};
        Logger.log(LOG_TAG, "invalidateRatio old: x=" + viewWH[0] + "_y=" + viewWH[1]);
        float newRatioX = (float) view.getWidth() / viewWH[0];
        float newRatioY = view.getWidth() * ratio / viewWH[1];
        float[] values = new float[9];
        transformMatrix.getValues(values);
        values[2] = values[2] * newRatioX;
        values[5] = values[5] * newRatioY;
        transformMatrix.setValues(values);
    }
}
