/*
 * Abstract View base that prepares shared drawing state for subclasses: one Paint with smoothing
 * turned on, six PorterDuff transfer modes and the view's size. On each draw it refreshes
 * viewWidth, viewHeight and bounds from the current size and then calls drawContent, where the
 * subclass does all the drawing. All three constructors do the same setup.
 */
package com.soltara.editimage.customview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

/**
 * Base view that leaves the actual drawing to subclasses.
 */
public abstract class ReDrawView extends View {
    /**
     * One Paint is shared by all drawing, so a subclass that sets an xfermode or colour on it must
     * reset that before it draws anything else.
     */
    protected Paint paint;
    /**
     * Created once per view, so drawContent can switch modes without allocating.
     */
    protected PorterDuffXfermode clearMode, dstInMode, xorMode, srcInMode, dstOutMode, srcOutMode;

    /**
     * Stays 0 until the first onDraw, so the size fields are only meaningful inside drawContent or
     * after a draw.
     */
    protected int viewWidth;
    protected int viewHeight;

    /**
     * Holds the full view rectangle from (0,0), ignoring padding, and is refreshed each draw.
     */
    protected Rect bounds;

    public ReDrawView(Context context) {
        super(context);
        viewWidth = 0;
        viewHeight = 0;
        paint = new Paint();
        bounds = new Rect();


        clearMode = new PorterDuffXfermode(PorterDuff.Mode.CLEAR);
        dstInMode = new PorterDuffXfermode(PorterDuff.Mode.DST_IN);
        xorMode = new PorterDuffXfermode(PorterDuff.Mode.XOR);
        srcInMode = new PorterDuffXfermode(PorterDuff.Mode.SRC_IN);
        dstOutMode = new PorterDuffXfermode(PorterDuff.Mode.DST_OUT);
        srcOutMode = new PorterDuffXfermode(PorterDuff.Mode.SRC_OUT);
        initPaint();
    }


    private void initPaint() {
        // Dithering, antialiasing and bitmap filtering make shapes and scaled bitmaps draw more
        // smoothly.
        paint.setDither(true);
        paint.setAntiAlias(true);
        paint.setFilterBitmap(true);
        // Clears the will-not-draw flag, so the framework calls onDraw and drawContent for this
        // view.
        setWillNotDraw(false);
    }

    public ReDrawView(Context context, AttributeSet attrs) {
        super(context, attrs);
        viewWidth = 0;
        viewHeight = 0;
        paint = new Paint();
        bounds = new Rect();

        clearMode = new PorterDuffXfermode(PorterDuff.Mode.CLEAR);
        dstInMode = new PorterDuffXfermode(PorterDuff.Mode.DST_IN);
        xorMode = new PorterDuffXfermode(PorterDuff.Mode.XOR);
        srcInMode = new PorterDuffXfermode(PorterDuff.Mode.SRC_IN);
        dstOutMode = new PorterDuffXfermode(PorterDuff.Mode.DST_OUT);
        srcOutMode = new PorterDuffXfermode(PorterDuff.Mode.SRC_OUT);

        initPaint();
    }

    public ReDrawView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        viewWidth = 0;
        viewHeight = 0;
        paint = new Paint();
        bounds = new Rect();

        clearMode = new PorterDuffXfermode(PorterDuff.Mode.CLEAR);
        dstInMode = new PorterDuffXfermode(PorterDuff.Mode.DST_IN);
        xorMode = new PorterDuffXfermode(PorterDuff.Mode.XOR);
        srcInMode = new PorterDuffXfermode(PorterDuff.Mode.SRC_IN);
        dstOutMode = new PorterDuffXfermode(PorterDuff.Mode.DST_OUT);
        srcOutMode = new PorterDuffXfermode(PorterDuff.Mode.SRC_OUT);

        initPaint();

    }


    /**
     * Called from onDraw after the size fields and bounds are updated; subclasses draw onto the
     * given canvas here.
     */
    public abstract void drawContent(Canvas canvas);

    @Override
    protected void onDraw(Canvas canvas) {
        viewWidth = this.getWidth();
        viewHeight = this.getHeight();
        bounds.set(0, 0, viewWidth, viewHeight);

        drawContent(canvas);


    }
}
