/*
 * Image view that tracks where its drawable appears inside the view: every invalidate recomputes
 * that rectangle by mapping the drawable bounds through the image matrix and adding padding.
 * Drawing is skipped when there is no drawable or its bitmap is recycled.
 */
package com.soltara.editimage.customview.flares;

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
	public TagImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	private RectF drawImageRect = new RectF();

	private void updateDrawImageRect() {
		// With no drawable this empty rectangle is what gets stored.
		RectF imgFrame = new RectF();
		Matrix matrix = getImageMatrix();
		float[] values = new float[9];
		matrix.getValues(values);

		if (getDrawable() != null) {
			Rect bounds = getDrawable().getBounds();
			float[] f = new float[4];// top-left and bottom-right corners of the drawable
			f[0] = bounds.left;
			f[1] = bounds.top;
			f[2] = bounds.right + 1;
			f[3] = bounds.bottom + 1;
			matrix.mapPoints(f);// map the corners into view coordinates
			imgFrame.left = f[0];
			imgFrame.top = f[1];
			imgFrame.right = f[2];
			imgFrame.bottom = f[3];

			//修改上下左右到各区域
			imgFrame.left += getPaddingLeft();
			imgFrame.right += getPaddingRight();
			imgFrame.top += getPaddingTop();
			imgFrame.bottom += getPaddingBottom();
		}
		drawImageRect = imgFrame;
	}

	/**
	 * Returns the rectangle from the last invalidate call; each update replaces the instance
	 * instead of changing it.
	 */
	public RectF getDrawImageRect() {
		return drawImageRect;
	}

	@Override
	public void invalidate() {
		super.invalidate();
		// Runs after super.invalidate, so every invalidate call refreshes the rectangle.
		updateDrawImageRect();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		Drawable drawable = getDrawable();
		if (drawable == null) {
			return;
		}
		// The cast needs a BitmapDrawable; any other drawable type throws ClassCastException here.
		Bitmap b = ((BitmapDrawable) drawable).getBitmap();
		if (b == null || b.isRecycled()) {
			return;
		}
		super.onDraw(canvas);
	}
}
