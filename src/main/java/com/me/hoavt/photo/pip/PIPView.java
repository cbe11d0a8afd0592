/*
 * Draws a square picture-in-picture composition and lets the user drag, pinch-zoom and rotate the
 * inner photo with touch. Drawing paints the blurred background, then, in an offscreen layer, the
 * mask shape followed by the photo with an SRC_IN paint, so the photo shows only where the shape
 * has pixels, and finally the frame mask on top. Callers supply the four bitmaps and four matrices
 * through the setters; nothing is drawn until every bitmap is valid. Touch handling edits the
 * matrix given to setMatrixImage in place. reset recycles the bitmaps and clears the gesture
 * state.
 */
package com.me.hoavt.photo.pip;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.media.BitmapRecycler;
import app.media.Logger;
import util.PipConfig;
import util.ViewUtil;

/**
 * PIPView handle touch gesture form user to move, rotate images. draw the pip
 * shape.
 *
 */
public class PIPView extends View {

	/**
	 * Tag passed to Logger for this view's debug output.
	 */
	private static final String TAG = PIPView.class.getSimpleName();

	public Context context = null;

	private PipConfig config = null;

	// the pip view area
	private RectF viewRect = null;

	// image, mask shape image and mask picture image
	private Matrix matrixMaskShape;
	/**
	 * The pixels of this shape decide where the photo appears, because maskPaint draws the photo
	 * over it with SRC_IN.
	 */
	private Bitmap bitmapMaskShape;

	private Bitmap bitmapImage;

	private Matrix matrixImage;

	// mask image drawn on top
	private Matrix matrixMaskImage;
	/**
	 * Drawn last, so it sits above the clipped photo.
	 */
	private Bitmap bitmapMaskImage;

	// blured background
	private Bitmap bitmapBackgroundBlured;
	private Matrix matrixBackgroundBlured;

	// default paints
	private Paint bitmapPaint = null;
    /**
     * SRC_IN keeps the source pixels only where the layer already holds destination pixels, which
     * here are the mask shape's pixels.
     */
    private Paint maskPaint = null;


	/**
	 * bound touch rect
	 */
	private RectF touchRect = null;

	/**
	 * touch modes
	 */
	private static final int MODE_NONE = 0;
	private static final int MODE_DRAG = 1;
	/**
	 * Entered only when a second finger lands more than 10 pixels from the first.
	 */
	private static final int MODE_ZOOM = 2;

	/**
	 * variables for touch handling
	 */
	private Matrix savedMatrix = new Matrix();
	// default MODE_NONE
	private int touchMode = MODE_NONE;
	// default start point {0,0}
	private PointF startPoint = new PointF();
	// default 0,0
	private PointF midPoint = new PointF();
	// default 1f
	private float initialSpacing = 1.0f;
	// default rotation
	private float initialRotation = 0;

	/**
	 * Latest finger angle in degrees, as returned by calculateRotation.
	 */
	private float rotation = 0.0f;

	public PIPView(@NonNull Context context) {
		super(context);
		this.context = context;
		initView();

	}

	public PIPView(@NonNull Context context, @Nullable AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		initView();
	}

	public PIPView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		this.context = context;
		initView();

	}

	/**
	 * viewRect becomes a square whose side is the first value from ViewUtil.getScreenSize, and it
	 * bounds the offscreen layer in drawPip.
	 */
	private void initView() {
		initPaints();
		int size = ViewUtil.getScreenSize(context)[0];
		viewRect = new RectF(0, 0, size, size);
	}

	/**
	 * Check if PIP View get all neccessary bitmaps.
	 */
	private boolean hasAllBitmaps() {
		// A single missing or invalid bitmap is enough to make drawPip skip all drawing.
		return BitmapRecycler.isValid(bitmapBackgroundBlured) && BitmapRecycler.isValid(bitmapMaskShape)
			&& BitmapRecycler.isValid(bitmapMaskImage) && BitmapRecycler.isValid(bitmapImage);
	}

	/**
	 * Only draw when all neccessary bitmap for drawing.
	 */
	private void drawPip(Canvas canvas) {
		if (hasAllBitmaps()) {
			Logger.d(TAG, "start draw.");
			// draw blured background
			canvas.drawBitmap(bitmapBackgroundBlured, matrixBackgroundBlured, bitmapPaint);
			// draw user image

			int count = canvas.saveLayer(viewRect, null, Canvas.ALL_SAVE_FLAG);

			// The shape has to be in the layer before the photo is drawn. SRC_IN with an empty
			// destination would leave nothing of the photo.
			canvas.drawBitmap(bitmapMaskShape, matrixMaskShape, bitmapPaint);
			canvas.drawBitmap(bitmapImage, matrixImage, maskPaint);

			// Restoring the layer composites the masked photo onto the blurred background beneath
			// it.
			canvas.restoreToCount(count);

			// draw pip mask
			canvas.drawBitmap(bitmapMaskImage, matrixMaskImage, bitmapPaint);
		}
	}

	private void initPaints() {
		bitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
		bitmapPaint.setColor(Color.WHITE);

		maskPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        maskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
	}

	public Bitmap getBitmapBackgroundBlured() {
		return bitmapBackgroundBlured;
	}

	public Bitmap getBitmapImage() {
		return bitmapImage;
	}

	public Bitmap getBitmapMaskImage() {
		return bitmapMaskImage;
	}

	public Bitmap getBitmapMaskShape() {
		return bitmapMaskShape;
	}

	public Matrix getMatrixBackgroundBlured() {
		return matrixBackgroundBlured;
	}

	public Matrix getMatrixImage() {
		return matrixImage;
	}

	public Matrix getMatrixMaskImage() {
		return matrixMaskImage;
	}

	public Matrix getMatrixMaskShape() {
		return matrixMaskShape;
	}

	public RectF getViewRect() {
		return viewRect;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		drawPip(canvas);
	}


	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The height is set equal to the resolved width. For example, a resolved width of 1080
		// gives a 1080x1080 view.
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// square view: the height follows the resolved width
		int w = View.resolveSizeAndState(getPaddingLeft() + getPaddingRight() + getSuggestedMinimumWidth(), widthMeasureSpec, 1);
		Logger.d(TAG,"resolveSizeAndState w=" + w +"_h=" + w);
		setMeasuredDimension(w, w);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {

		switch (event.getAction() & MotionEvent.ACTION_MASK) {

			case MotionEvent.ACTION_DOWN:
				// Returning false on the first touch means the view receives none of the rest of
				// that gesture.
				if (!isTouchInside(event)) return false;
				// savedMatrix stores the photo matrix as it was when the gesture began. Each move
				// starts again from it, so changes do not build up from one move to the next.
				savedMatrix.set(matrixImage);
				startPoint.set(event.getX(), event.getY());
				touchMode = MODE_DRAG;
				invalidate();
				break;

			case MotionEvent.ACTION_POINTER_DOWN:
				// If the fingers are 10 pixels apart or less, the mode stays as it was. The
				// starting angle is recorded in either case.
				initialSpacing = calculateSpacing(event);
				if (initialSpacing > 10f) {
					savedMatrix.set(matrixImage);
					calculateMidPoint(midPoint, event);
					touchMode = MODE_ZOOM;
				}
				initialRotation = calculateRotation(event);
				break;

			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_POINTER_UP:
				// Lifting any one finger ends the gesture. The remaining finger does nothing until
				// a new first touch.
				touchMode = MODE_NONE;
				break;

			case MotionEvent.ACTION_MOVE:
				// Moves outside touchRect are consumed but ignored. Only pointer 0 is tested.
				if (!isTouchInside(event)) return true;
				if (touchMode == MODE_DRAG) {
					matrixImage.set(savedMatrix);

					// The offset is measured from the touch start. A finger moving from (100,100)
					// to (130,80) translates the saved matrix by (30,-20).
					float xTranslateDistance = event.getX() - startPoint.x;
					float yTranslateDistance = event.getY() - startPoint.y;
					matrixImage.postTranslate(xTranslateDistance, yTranslateDistance);

				} else if (touchMode == MODE_ZOOM) {
					float newSpacing = calculateSpacing(event);
					if (newSpacing > 10f) {
						matrixImage.set(savedMatrix);

						// initialSpacing holds the finger spacing at ACTION_POINTER_DOWN, not a
						// scale factor; spreading fingers from 100px to 150px gives scale 1.5.
						float scale = newSpacing / initialSpacing;
						matrixImage.postScale(scale, scale, midPoint.x, midPoint.y);
					}

					if (bitmapImage != null && event.getPointerCount() == 2) {

                        rotation = calculateRotation(event);
                        // The matrix was reset to the saved one on this move, so the whole angle
                        // change since the second finger landed is applied. For example, fingers
                        // going from 10° to 40° rotate by 30°.
                        float rotationValue = rotation - initialRotation;
                        Logger.d(TAG,"rotation value=" + rotationValue);

                        float[] matrixValues = new float[9];
                        matrixImage.getValues(matrixValues);
                        float tx = matrixValues[Matrix.MTRANS_X];
                        float ty = matrixValues[Matrix.MTRANS_Y];
                        float scaleX = matrixValues[Matrix.MSCALE_X];
                        Logger.d(TAG,"bitmap: w=" + bitmapImage.getWidth() + "_h=" + bitmapImage.getHeight());

                        // The pivot is the bitmap's half size times the matrix x-scale, plus the
                        // translation. The halving is integer division. Width 800, scaleX 1.5 and
                        // tx 50 give pivot x 50 + 600 = 650.
                        float px = bitmapImage.getWidth() / 2 * scaleX;
                        float py = bitmapImage.getHeight() / 2 * scaleX;

						matrixImage.postRotate(rotationValue, tx + px, ty + py);
					}

				}
				invalidate();
				break;
		}

		return true;
	}


	public void setBitmapBackgroundBlured(Bitmap bitmapBackgroundBlured) {
        // The held bitmap goes through BitmapRecycler.recycle before the new one is stored. The
        // other three bitmap setters follow the same pattern.
        this.bitmapBackgroundBlured = BitmapRecycler.recycle(this.bitmapBackgroundBlured);
		this.bitmapBackgroundBlured = bitmapBackgroundBlured;
	}

	public void setBitmapImage(Bitmap bitmapImage) {
        this.bitmapImage = BitmapRecycler.recycle(this.bitmapImage);
		this.bitmapImage = bitmapImage;
	}

	public void setBitmapMaskImage(Bitmap bitmapMaskImage) {
        this.bitmapMaskImage = BitmapRecycler.recycle(this.bitmapMaskImage);
		this.bitmapMaskImage = bitmapMaskImage;
	}

	public void setBitmapMaskShape(Bitmap bitmapMaskShape) {
        this.bitmapMaskShape = BitmapRecycler.recycle(this.bitmapMaskShape);
		this.bitmapMaskShape = bitmapMaskShape;
	}

	public void setMatrixBackgroundBlured(Matrix matrixBackgroundBlured) {
		// Matrices are stored by reference and are not copied.
		this.matrixBackgroundBlured = matrixBackgroundBlured;
	}

	public void setMatrixImage(Matrix matrixImage) {
		// Drag, zoom and rotate gestures write into this same instance, so the caller's matrix
		// reflects the gestures.
		this.matrixImage = matrixImage;
	}

	public void setMatrixMaskImage(Matrix matrixMaskImage) {
		this.matrixMaskImage = matrixMaskImage;
	}

	public void setMatrixMaskShape(Matrix matrixMaskShape) {
		this.matrixMaskShape = matrixMaskShape;
	}

	/**
	 * Helper methods
	 */

	private boolean isTouchInside(MotionEvent event) {
		// without touch bounds every touch counts as inside
		return touchRect == null || touchRect.contains((int) event.getX(0), (int) event.getY(0));
	}

	/**
	 * Gives the angle of the line from pointer 1 to pointer 0, from -180 to 180 degrees. Pointer 0
	 * at (200,100) and pointer 1 at (100,0) give atan2(100,100), which is 45°. At least two
	 * pointers are required.
	 */
	private float calculateRotation(MotionEvent event) {
		double deltaX = event.getX(0) - event.getX(1);
		double deltaY = event.getY(0) - event.getY(1);
		double radians = Math.atan2(deltaY, deltaX);
		return (float) Math.toDegrees(radians);
	}

	protected float calculateSpacing(MotionEvent event) {
		// Any pointer count other than two returns 0, which never passes the 10 pixel checks.
		// Offsets of 30 and 40 give a spacing of 50.
		if (event.getPointerCount() == 2) {
			float x = event.getX(0) - event.getX(1);
			float y = event.getY(0) - event.getY(1);
			return (float) Math.sqrt(x * x + y * y);
		}
		else return 0;
	}

	private void calculateMidPoint(PointF point, MotionEvent event) {
		float x = event.getX(0) + event.getX(1);
		float y = event.getY(0) + event.getY(1);
		// Pointers at (100,200) and (300,400) give a midpoint of (200,300).
		point.set(x / 2, y / 2);
	}


	/**
	 * Brings the gesture fields back to their starting values, then releases the bitmaps and the
	 * remaining state.
	 */
	public void reset() {
		touchMode = MODE_NONE;
		initialSpacing = 1.0f;
		initialRotation = 0;
		rotation = 0.0f;

		// The bitmap fields keep their references after this call, so new bitmaps should be set
		// before the view draws again.
		BitmapRecycler.recycleAll(bitmapBackgroundBlured, bitmapImage, bitmapMaskImage, bitmapMaskShape);

		ViewUtil.resetState(matrixBackgroundBlured, matrixImage, matrixMaskImage, matrixMaskShape,
			config,viewRect,bitmapPaint,maskPaint,
			touchRect,savedMatrix,startPoint,midPoint);
	}

}
