/*
 * Draws the bitmap scaled to fit the view, dims everything outside the crop frame (a rectangle or
 * an oval), and edits the frame from touches. Touch points are mapped back through the inverse of
 * the fit matrix, so cropRect, MIN_SIZE and every move stay in bitmap pixels, while CORNER_TOUCH
 * is in view pixels. setImageBitmap has to come before setRatio and getCroppedBitmap, which both
 * read the bitmap.
 */
package app.media;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Shows a bitmap fitted into the view with a crop frame over it. A drag inside the frame moves it,
 * a drag from near a corner resizes it (keeping the ratio when one is set). The frame is kept in
 * bitmap pixels, inside the bitmap.
 */
public class CropView extends View {
    /**
     * MIN_SIZE is in bitmap pixels. CORNER_TOUCH is in view pixels and is turned into bitmap
     * pixels with mapRadius on each touch.
     */
    private static final float MIN_SIZE = 40f;
    private static final float CORNER_TOUCH = 60f;

    private final Paint dimPaint = new Paint();
    private final Paint framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Matrix imageMatrix = new Matrix();
    private Bitmap bitmap;
    /**
     * The frame is kept in bitmap coordinates; onDraw maps it to the screen, and getCroppedBitmap
     * rounds it to whole pixels.
     */
    private RectF cropRect = new RectF();
    /**
     * Width over height of the frame, or 0 for a free frame.
     */
    private float ratio;
    /**
     * Set only by setRatio, for the CIRCLE_SIZE entry; a round frame always has ratio 1.
     */
    private boolean circle;
    /**
     * Index of the corner being resized, using resizeTo's numbering, or -1 when the gesture moves
     * the frame or does nothing.
     */
    private int dragCorner = -1;
    private boolean dragging;
    /**
     * Previous touch point in bitmap pixels; a move is the difference between two events.
     */
    private float lastX, lastY;

    public CropView(Context context, AttributeSet attrs) {
        super(context, attrs);
        dimPaint.setColor(0x99000000);
        framePaint.setColor(Color.WHITE);
        framePaint.setStyle(Paint.Style.STROKE);
        framePaint.setStrokeWidth(3f);
    }

    public void setImageBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        // A new bitmap resets the frame to the whole image and clears both ratio and circle.
        cropRect = new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight());
        ratio = 0;
        circle = false;
        invalidate();
    }

    public RectF getCropRect() {
        // Returns a copy, so changing it does not move the frame.
        return new RectF(cropRect);
    }

    /**
     * The largest frame of ratioX:ratioY that fits a width x height image, centred; e.g. 16:9 in
     * 400x300 is 400x225 at y 37.5.
     */
    public static RectF fitRatio(float width, float height, float ratioX, float ratioY) {
        float frameWidth = width;
        // Full width is tried first, and if the height that ratio needs overflows, the height is
        // fitted instead. For example, 16:9 in 300x400 keeps width 300, gets height 168.75 and top
        // 115.625.
        float frameHeight = width * ratioY / ratioX;
        if (frameHeight > height) {
            frameHeight = height;
            frameWidth = height * ratioX / ratioY;
        }
        float left = (width - frameWidth) / 2;
        float top = (height - frameHeight) / 2;
        return new RectF(left, top, left + frameWidth, top + frameHeight);
    }

    /**
     * Applies one of AspectRatios' entries by its two sizes: 0 (Default) frames the whole image,
     * FREE_RATIO_SIZE frees the frame, CIRCLE_SIZE gives a round 1:1 crop, any other pair x:y a
     * centred frame of that ratio.
     */
    public void setRatio(float ratioX, float ratioY) {
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        // circle is decided before the branches, so a circle entry takes the fixed-ratio branch as
        // 1:1.
        circle = ratioX == AspectRatios.CIRCLE_SIZE;
        if (ratioX == 0) {
            ratio = 0;
            cropRect = new RectF(0, 0, w, h);
        } else if (ratioX == AspectRatios.FREE_RATIO_SIZE) {
            // A free frame keeps its current rectangle and only drops the ratio lock.
            ratio = 0;
        } else {
            if (circle) {
                ratioX = 1;
                ratioY = 1;
            }
            ratio = ratioX / ratioY;
            cropRect = fitRatio(w, h, ratioX, ratioY);
        }
        invalidate();
    }

    /**
     * The framed part of the bitmap; a round crop is transparent outside its circle.
     */
    public Bitmap getCroppedBitmap() {
        // The frame is rounded to pixels and kept at least 1x1, since createBitmap rejects a zero
        // size.
        Bitmap cropped = Bitmap.createBitmap(bitmap, Math.round(cropRect.left), Math.round(cropRect.top),
                Math.max(1, Math.round(cropRect.width())), Math.max(1, Math.round(cropRect.height())));
        if (!circle) {
            return cropped;
        }
        Bitmap round = Bitmap.createBitmap(cropped.getWidth(), cropped.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(round);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // The oval is drawn first as a mask; SRC_IN then keeps the photo's pixels only inside the
        // oval, so the corners stay transparent.
        canvas.drawOval(new RectF(0, 0, round.getWidth(), round.getHeight()), paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(cropped, 0, 0, paint);
        return round;
    }

    private void updateImageMatrix() {
        // Recomputed on every draw and touch so the mapping follows the view's current size.
        // CENTER scales by the smaller factor and centres the image; for example, 2000x1000 in a
        // 1000x1000 view is scaled by 0.5 and placed 250 px from the top.
        imageMatrix.setRectToRect(new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight()),
                new RectF(0, 0, getWidth(), getHeight()), Matrix.ScaleToFit.CENTER);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (bitmap == null) {
            return;
        }
        updateImageMatrix();
        canvas.drawBitmap(bitmap, imageMatrix, null);
        RectF frame = new RectF();
        imageMatrix.mapRect(frame, cropRect);
        // With EVEN_ODD, the frame added inside the full-view rectangle becomes a hole, so only
        // the outside is dimmed.
        Path outside = new Path();
        outside.setFillType(Path.FillType.EVEN_ODD);
        outside.addRect(0, 0, getWidth(), getHeight(), Path.Direction.CW);
        if (circle) {
            outside.addOval(frame, Path.Direction.CW);
            canvas.drawPath(outside, dimPaint);
            canvas.drawOval(frame, framePaint);
        } else {
            outside.addRect(frame, Path.Direction.CW);
            canvas.drawPath(outside, dimPaint);
            canvas.drawRect(frame, framePaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (bitmap == null) {
            return false;
        }
        updateImageMatrix();
        Matrix toImage = new Matrix();
        imageMatrix.invert(toImage);
        float[] p = {event.getX(), event.getY()};
        toImage.mapPoints(p);
        // The on-screen radius becomes bitmap pixels; for example, 60 px is 120 bitmap px when the
        // bitmap is shown at half size.
        float touchSize = toImage.mapRadius(CORNER_TOUCH);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                float[] corners = {cropRect.left, cropRect.top, cropRect.right, cropRect.top,
                        cropRect.left, cropRect.bottom, cropRect.right, cropRect.bottom};
                dragCorner = -1;
                // The loop has no break, so when several corners are within reach the last match
                // in this order wins; on a tiny frame, right-bottom wins over left-top.
                for (int i = 0; i < 4; i++) {
                    if (Math.hypot(p[0] - corners[i * 2], p[1] - corners[i * 2 + 1]) < touchSize) {
                        dragCorner = i;
                    }
                }
                // A down outside the frame and away from its corners starts no gesture, so later
                // moves change nothing until the next down.
                dragging = dragCorner >= 0 || cropRect.contains(p[0], p[1]);
                break;
            case MotionEvent.ACTION_MOVE:
                if (dragCorner >= 0) {
                    resizeTo(dragCorner, p[0], p[1]);
                } else if (dragging) {
                    moveBy(p[0] - lastX, p[1] - lastY);
                }
                invalidate();
                break;
            // Up, cancel and every other action end the gesture.
            default:
                dragging = false;
                dragCorner = -1;
        }
        // Stored on every event, the down included, so the first move is measured from where the
        // finger went down.
        lastX = p[0];
        lastY = p[1];
        return true;
    }

    void moveBy(float dx, float dy) {
        // The step is clamped so the frame stops at the bitmap's edges; for example, with left at
        // 10, a dx of -30 becomes -10.
        dx = Math.max(-cropRect.left, Math.min(bitmap.getWidth() - cropRect.right, dx));
        dy = Math.max(-cropRect.top, Math.min(bitmap.getHeight() - cropRect.bottom, dy));
        cropRect.offset(dx, dy);
    }

    /**
     * Moves corner (0 left-top, 1 right-top, 2 left-bottom, 3 right-bottom) to x, y while the
     * opposite corner stays; with a ratio the height follows the width.
     */
    void resizeTo(int corner, float x, float y) {
        boolean left = corner == 0 || corner == 2;
        boolean top = corner == 0 || corner == 1;
        float fixedX = left ? cropRect.right : cropRect.left;
        float fixedY = top ? cropRect.bottom : cropRect.top;
        // The room between the fixed corner and the bitmap edge on the moving side is the largest
        // size allowed.
        float maxWidth = left ? fixedX : bitmap.getWidth() - fixedX;
        float maxHeight = top ? fixedY : bitmap.getHeight() - fixedY;
        float width = Math.max(MIN_SIZE, Math.min(maxWidth, Math.abs(x - fixedX)));
        // Each side is the finger's distance from the fixed corner, capped by that room and then
        // raised to at least MIN_SIZE.
        float height = Math.max(MIN_SIZE, Math.min(maxHeight, Math.abs(y - fixedY)));
        if (ratio > 0) {
            // With a ratio, the width decides the height: ratio 2 and width 300 give height 150.
            // If maxHeight is only 100, the height becomes 100 and the width 200.
            height = width / ratio;
            if (height > maxHeight) {
                height = maxHeight;
                width = height * ratio;
            }
        }
        // The frame is rebuilt outward from the fixed corner, and the sizes are absolute
        // distances, so dragging past the fixed corner does not flip the frame.
        cropRect = new RectF(left ? fixedX - width : fixedX, top ? fixedY - height : fixedY,
                left ? fixedX : fixedX + width, top ? fixedY : fixedY + height);
    }
}
