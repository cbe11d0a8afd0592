/*
 * Custom view that shows one flare group over its area and lets the user move it by touch. Loading
 * a folder replaces the group and clears the initialized flag, so the next draw sizes the group to
 * the view and places it before drawing. Every touch goes to the group and triggers a redraw, and
 * captureBitmap renders the group alone into a new bitmap.
 */
package com.soltara.editimage.customview.flares;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class FlareView extends View {
	public interface SizeChangedListener {
		public void onSizeChanged(int w, int h, int oldw, int oldh);
	}

	private SizeChangedListener sizeChangedListener;
	private FlareGroup group;
	private boolean initialized;
	private FlareLoader loader = new FlareLoader();

	public FlareView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// The view starts with the flares_2 group loaded.
		setFlareGroup("flares/flares_2/");
	}

	public Bitmap captureBitmap() {
		// The view must be laid out first, since Bitmap.createBitmap throws for zero width or
		// height; only the group is drawn, onto a transparent ARGB_4444 bitmap.
		Bitmap bitmap = Bitmap.createBitmap(getWidth(), getHeight(),
				Bitmap.Config.ARGB_4444);
		if (bitmap != null && !bitmap.isRecycled()) {
			Canvas canvas = new Canvas(bitmap);
			if (group != null) {
				group.draw(canvas);
			}
		}
		return bitmap;
	}

	public SizeChangedListener getSizeChangedListener() {
		return sizeChangedListener;
	}

	public void recycle() {
		if (group != null) {
			group.recycleElements();
		}
	}

	@Override
	public void onDraw(Canvas canvas) {
		if (!initialized && group != null) {// on first draw, size the group and place it at (100, 100)
			group.setSize(getWidth(), getHeight());
			group.moveTo(100, 100);
			// Sizing happens once per loaded group, so a later size change does not reach the
			// group until another folder is loaded.
			initialized = true;
		}
		if (group != null) {
			group.draw(canvas);
		}
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {// 尺寸变更
		if (sizeChangedListener != null) {
			sizeChangedListener.onSizeChanged(w, h, oldw, oldh);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (group != null) {
			group.handleTouch(event);
		}
		invalidate();
		// Returning true claims every touch sequence, so the rest of each gesture keeps arriving
		// here.
		return true;
	}

	/**
	 * 更新当前光效
	 * @param folder
	 */
	public void setFlareGroup(String folder) {
		// The old group's elements are recycled before the new group replaces it.
		recycle();
		group = loader.load(getContext(), folder);
		initialized = false;
		invalidate();
	}

	public void setGroupAlpha(int ratio) {
		if (group != null) {
			// ratio is a percentage of each element's base alpha, as in FlareGroup.setAlpha.
			group.setAlpha(ratio);
		}
		invalidate();
	}

	public void setSizeChangedListener(SizeChangedListener sizeChangedListener) {
		this.sizeChangedListener = sizeChangedListener;

	}

}
