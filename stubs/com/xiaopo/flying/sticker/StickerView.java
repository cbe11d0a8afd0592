/*
 * Stand-in for the sticker view library (com.xiaopo.flying.sticker, not served here): a small
 * working replacement with only the members that the project calls.
 */
package com.xiaopo.flying.sticker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.List;

/**
 * A layout that draws its children and then its stickers over them. One finger drags a sticker,
 * two fingers scale and turn it, a tap selects it; the selected sticker shows a border and the
 * control icons at its corners.
 */
public class StickerView extends FrameLayout {
    private static final long DOUBLE_TAP_MS = 300;
    private static final int NONE = 0, DRAG = 1, ZOOM_WITH_TWO_FINGER = 2, ICON = 3;

    private final List<Sticker> stickers = new ArrayList<>();
    private final List<BitmapStickerIcon> icons = new ArrayList<>();
    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Matrix downMatrix = new Matrix();
    private final int touchSlop;
    private Sticker currentSticker;
    private BitmapStickerIcon currentIcon;
    private OnStickerOperationListener listener;
    private boolean showIcons = true;
    private boolean locked;
    private boolean constrained;
    private int mode = NONE;
    private float downX, downY;
    private PointF midPoint = new PointF();
    private float oldDistance, oldRotation;
    private long lastClickTime;

    public StickerView(Context context) {
        this(context, null);
    }

    public StickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        borderPaint.setColor(Color.WHITE);
        borderPaint.setStrokeWidth(2f);
        setWillNotDraw(false);
    }

    public interface OnStickerOperationListener {
        void onStickerClicked(@NonNull Sticker sticker);

        void onStickerDeleted(@NonNull Sticker sticker, int index);

        void onStickerDragFinished(@NonNull Sticker sticker);

        void onStickerAdded(@NonNull Sticker sticker, int index);

        void onStickerTouchedDown(@NonNull Sticker sticker);

        void onStickerZoomFinished(@NonNull Sticker sticker);

        void onStickerFlipped(@NonNull Sticker sticker);

        void onStickerDoubleTapped(@NonNull Sticker sticker);
    }

    public StickerView setOnStickerOperationListener(OnStickerOperationListener listener) {
        this.listener = listener;
        return this;
    }

    public OnStickerOperationListener getOnStickerOperationListener() {
        return listener;
    }

    public void setIcons(List<BitmapStickerIcon> icons) {
        this.icons.clear();
        this.icons.addAll(icons);
        invalidate();
    }

    /**
     * Shows or hides the border and the control icons of the selected sticker.
     */
    public StickerView setShowIcons(boolean showIcons) {
        this.showIcons = showIcons;
        invalidate();
        return this;
    }

    /**
     * A locked view ignores touches and shows no controls.
     */
    public StickerView setLocked(boolean locked) {
        this.locked = locked;
        invalidate();
        return this;
    }

    /**
     * A constrained view keeps the centre of a dragged sticker inside the view.
     */
    public StickerView setConstrained(boolean constrained) {
        this.constrained = constrained;
        return this;
    }

    public Sticker getCurrentSticker() {
        return currentSticker;
    }

    public int getStickerCount() {
        return stickers.size();
    }

    public Sticker getSticker(int index) {
        return stickers.get(index);
    }

    /**
     * Puts the sticker in the middle of the view at half the size that would fill it, and selects
     * it. Before the first layout the placement waits for the view's size.
     */
    public StickerView addSticker(@NonNull final Sticker sticker) {
        if (getWidth() == 0 || getHeight() == 0) {
            post(() -> addSticker(sticker));
            return this;
        }
        float scale = Math.min((float) getWidth() / sticker.getWidth(), (float) getHeight() / sticker.getHeight()) / 2;
        sticker.getMatrix().postTranslate((getWidth() - sticker.getWidth()) / 2f, (getHeight() - sticker.getHeight()) / 2f);
        sticker.getMatrix().postScale(scale, scale, getWidth() / 2f, getHeight() / 2f);
        currentSticker = sticker;
        stickers.add(sticker);
        if (listener != null) {
            listener.onStickerAdded(sticker, stickers.size() - 1);
        }
        invalidate();
        return this;
    }

    /**
     * Takes the sticker off the view and tells the listener. False when it is not on the view.
     */
    public boolean remove(Sticker sticker) {
        int index = stickers.indexOf(sticker);
        if (index < 0) {
            return false;
        }
        stickers.remove(index);
        if (currentSticker == sticker) {
            currentSticker = null;
        }
        if (listener != null) {
            listener.onStickerDeleted(sticker, index);
        }
        invalidate();
        return true;
    }

    public void removeAllStickers() {
        stickers.clear();
        currentSticker = null;
        invalidate();
    }

    public boolean removeCurrentSticker() {
        if (currentSticker == null) {
            return false;
        }
        Sticker removed = currentSticker;
        int index = stickers.indexOf(removed);
        stickers.remove(removed);
        currentSticker = null;
        if (listener != null) {
            listener.onStickerDeleted(removed, index);
        }
        invalidate();
        return true;
    }

    public void flipCurrentSticker() {
        if (currentSticker == null) {
            return;
        }
        currentSticker.getMatrix().preScale(-1, 1, currentSticker.getWidth() / 2f, currentSticker.getHeight() / 2f);
        currentSticker.setFlippedHorizontally(!currentSticker.isFlippedHorizontally());
        if (listener != null) {
            listener.onStickerFlipped(currentSticker);
        }
        invalidate();
    }

    /**
     * Scales and turns the current sticker about its centre so that the corner icon follows the
     * finger.
     */
    public void zoomAndRotateCurrentSticker(MotionEvent event) {
        if (currentSticker == null) {
            return;
        }
        float distance = distance(midPoint.x, midPoint.y, event.getX(), event.getY());
        float rotation = rotation(midPoint.x, midPoint.y, event.getX(), event.getY());
        Matrix matrix = new Matrix(downMatrix);
        matrix.postScale(distance / oldDistance, distance / oldDistance, midPoint.x, midPoint.y);
        matrix.postRotate(rotation - oldRotation, midPoint.x, midPoint.y);
        currentSticker.setMatrix(matrix);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        for (Sticker sticker : stickers) {
            sticker.draw(canvas);
        }
        if (currentSticker != null && showIcons && !locked) {
            float[] p = currentSticker.getMappedBoundPoints();
            canvas.drawLine(p[0], p[1], p[2], p[3], borderPaint);
            canvas.drawLine(p[0], p[1], p[4], p[5], borderPaint);
            canvas.drawLine(p[2], p[3], p[6], p[7], borderPaint);
            canvas.drawLine(p[4], p[5], p[6], p[7], borderPaint);
            for (BitmapStickerIcon icon : icons) {
                int corner = icon.getPosition();
                icon.moveTo(p[corner * 2], p[corner * 2 + 1]);
                icon.draw(canvas, borderPaint);
            }
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (!locked && ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            return findIcon(ev.getX(), ev.getY()) != null || findSticker(ev.getX(), ev.getY()) != null;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (locked) {
            return super.onTouchEvent(event);
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                return onTouchDown(event);
            case MotionEvent.ACTION_POINTER_DOWN:
                // Any second finger starts a zoom here, while the library starts one only when the
                // second finger lands inside the current sticker and not on an icon.
                if (currentSticker != null && event.getPointerCount() > 1) {
                    oldDistance = distance(event.getX(0), event.getY(0), event.getX(1), event.getY(1));
                    oldRotation = rotation(event.getX(0), event.getY(0), event.getX(1), event.getY(1));
                    midPoint = new PointF((event.getX(0) + event.getX(1)) / 2, (event.getY(0) + event.getY(1)) / 2);
                    downMatrix.set(currentSticker.getMatrix());
                    mode = ZOOM_WITH_TWO_FINGER;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                handleMove(event);
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
                onTouchUp(event);
                break;
            case MotionEvent.ACTION_POINTER_UP:
                // Ends the gesture without calling onStickerZoomFinished, which this stub never
                // calls; the library calls it here when a two-finger zoom ends.
                mode = NONE;
                break;
        }
        return true;
    }

    private boolean onTouchDown(MotionEvent event) {
        downX = event.getX();
        downY = event.getY();
        mode = DRAG;
        currentIcon = findIcon(downX, downY);
        if (currentIcon != null) {
            mode = ICON;
            midPoint = currentSticker.getMappedCenterPoint();
            oldDistance = distance(midPoint.x, midPoint.y, downX, downY);
            oldRotation = rotation(midPoint.x, midPoint.y, downX, downY);
            currentIcon.onActionDown(this, event);
        } else {
            currentSticker = findSticker(downX, downY);
        }
        if (currentSticker == null) {
            mode = NONE;
            invalidate();
            return false;
        }
        downMatrix.set(currentSticker.getMatrix());
        if (listener != null) {
            listener.onStickerTouchedDown(currentSticker);
        }
        invalidate();
        return true;
    }

    private void handleMove(MotionEvent event) {
        if (currentSticker == null) {
            return;
        }
        if (mode == DRAG) {
            Matrix matrix = new Matrix(downMatrix);
            matrix.postTranslate(event.getX() - downX, event.getY() - downY);
            currentSticker.setMatrix(matrix);
            if (constrained) {
                PointF center = currentSticker.getMappedCenterPoint();
                float dx = Math.max(0, Math.min(getWidth(), center.x)) - center.x;
                float dy = Math.max(0, Math.min(getHeight(), center.y)) - center.y;
                currentSticker.getMatrix().postTranslate(dx, dy);
            }
        } else if (mode == ZOOM_WITH_TWO_FINGER && event.getPointerCount() > 1) {
            float distance = distance(event.getX(0), event.getY(0), event.getX(1), event.getY(1));
            float rotation = rotation(event.getX(0), event.getY(0), event.getX(1), event.getY(1));
            Matrix matrix = new Matrix(downMatrix);
            matrix.postScale(distance / oldDistance, distance / oldDistance, midPoint.x, midPoint.y);
            matrix.postRotate(rotation - oldRotation, midPoint.x, midPoint.y);
            currentSticker.setMatrix(matrix);
        } else if (mode == ICON) {
            currentIcon.onActionMove(this, event);
        }
    }

    private void onTouchUp(MotionEvent event) {
        long now = SystemClock.uptimeMillis();
        if (mode == ICON) {
            currentIcon.onActionUp(this, event);
        } else if (mode == DRAG && currentSticker != null && listener != null) {
            boolean tap = Math.abs(event.getX() - downX) < touchSlop && Math.abs(event.getY() - downY) < touchSlop;
            if (tap) {
                listener.onStickerClicked(currentSticker);
                if (now - lastClickTime < DOUBLE_TAP_MS) {
                    listener.onStickerDoubleTapped(currentSticker);
                }
                lastClickTime = now;
            } else {
                listener.onStickerDragFinished(currentSticker);
            }
        }
        mode = NONE;
        invalidate();
    }

    private BitmapStickerIcon findIcon(float x, float y) {
        if (currentSticker == null || !showIcons) {
            return null;
        }
        for (BitmapStickerIcon icon : icons) {
            // A touch hits an icon within 30 px of its centre here, while the library accepts a
            // touch within twice the icon radius.
            if (icon.isTouched(x, y)) {
                return icon;
            }
        }
        return null;
    }

    private Sticker findSticker(float x, float y) {
        for (int i = stickers.size() - 1; i >= 0; i--) {
            if (stickers.get(i).contains(x, y)) {
                return stickers.get(i);
            }
        }
        return null;
    }

    private static float distance(float x1, float y1, float x2, float y2) {
        return (float) Math.hypot(x2 - x1, y2 - y1);
    }

    private static float rotation(float x1, float y1, float x2, float y2) {
        return (float) Math.toDegrees(Math.atan2(y2 - y1, x2 - x1));
    }
}
