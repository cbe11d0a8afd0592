/*
 * ImageView that clips its drawing to a rounded rectangle covering the whole view, with a 15 px
 * corner radius. The clip path is rebuilt on each draw, so it follows size changes.
 */
package com.soltara.editimage.customview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

@SuppressLint("AppCompatCustomView")
public class CustomRoundImage extends ImageView {

    private Path clipPath;
    private Paint paint;
    /**
     * Plain pixels, not scaled by screen density.
     */
    private float cornerRadius = 15;
    private RectF bounds = new RectF();

    public CustomRoundImage(Context context) {
        super(context);
        initPaint();
    }

    public CustomRoundImage(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaint();
    }

    public CustomRoundImage(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaint();
    }

    private void initPaint() {
        clipPath = new Path();
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setColor(Color.WHITE);
        paint.setStyle(Paint.Style.FILL);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The path is reset before each draw; otherwise rectangles from earlier draws would pile
        // up in it.
        clipPath.reset();
        bounds.set(0,0,getWidth(),getHeight());
        clipPath.addRoundRect(bounds,cornerRadius,cornerRadius,Path.Direction.CW);
        // The clip is applied before super.onDraw, so it cuts off the image content. The
        // background is drawn earlier by View.draw and is not clipped.
        canvas.clipPath(clipPath);
        super.onDraw(canvas);
    }


}
