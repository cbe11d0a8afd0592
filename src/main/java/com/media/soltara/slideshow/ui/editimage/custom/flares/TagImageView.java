/*
 * An ImageView that tracks where its drawable appears on screen and skips drawing when the bitmap
 * behind it has been recycled. Each call to invalidate recomputes that rect from the image matrix,
 * the drawable bounds and the view padding.
 */
package com.media.soltara.slideshow.ui.editimage.custom.flares;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

@SuppressLint("AppCompatCustomView")
public class TagImageView extends ImageView {
    /**
     * This is replaced, not changed in place, on each update, so a rect that getDrawImageRect
     * returned earlier keeps its old values.
     */
    private RectF imageRect = new RectF();

    public TagImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private void updateImageRect() {
        RectF rect = new RectF();
        Matrix matrix = getImageMatrix();
        float[] values = new float[9];
        matrix.getValues(values);
        // With no drawable, the rect stays empty at (0, 0, 0, 0).
        if (getDrawable() != null) {
            Rect bounds = getDrawable().getBounds();
            // The right and bottom are pushed out by one pixel before mapping, so the rect covers
            // the last row and column.
            float[] pts = new float[]{bounds.left, bounds.top, bounds.right + 1, bounds.bottom + 1};
            matrix.mapPoints(pts);
            rect.set(pts[0], pts[1], pts[2], pts[3]);
            rect.left += getPaddingLeft();
            rect.right += getPaddingRight();
            rect.top += getPaddingTop();
            rect.bottom += getPaddingBottom();
        }
        this.imageRect = rect;
    }

    public RectF getDrawImageRect() {
        return this.imageRect;
    }

    @Override
    public void invalidate() {
        super.invalidate();
        updateImageRect();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Drawable drawable = getDrawable();
        if (drawable != null) {
            // This cast assumes a BitmapDrawable. Any other drawable type throws
            // ClassCastException here.
            Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
            // Drawing a recycled bitmap makes Canvas throw, so in that case the frame is left
            // blank.
            if (bitmap != null && !bitmap.isRecycled()) {
                super.onDraw(canvas);
            }
        }
    }
}
