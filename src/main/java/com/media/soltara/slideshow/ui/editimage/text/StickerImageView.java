/*
 * Draws a bitmap sticker on a collage view through a transform matrix, adding a white outline and
 * corner handle icons while the item is enabled. setBitmap, or setImageResource, resets the
 * matrix, stores the bitmap, records its half-diagonal as the reference distance, and derives the
 * minimum and maximum scale from the collage view width, loading the handle icons once.
 * fitToCanvas and zoomWithinBounds then change the matrix. draw maps the bitmap corners through
 * that matrix on every frame and moves the button rectangles to them, so the rectangles only
 * reflect the latest draw. A bitmap must be set before fitting, zooming, centring or reading the
 * matrix, because those steps read its size.
 */
package com.media.soltara.slideshow.ui.editimage.text;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.Log;

import com.videoeffect.slideshow.videomaker.love.R;

public class StickerImageView extends BaseCollageItem {

  private static final String TAG=StickerImageView.class.getSimpleName();



  public static final float DEFAULT_SCALE = 1;

  private static final float TRANSLATE_Y = 95;
  private static final float TRANSLATE_X = 100;
  /**
   * Sticker size multiplier, read only by fitToCanvas, so setScale has to come before that call.
   */
  private float scale = 1;

  /**
   * View width at which scale applies unchanged; fitToCanvas multiplies scale by the actual view
   * width divided by this.
   */
  private float referenceWidth = 720;
  /**
   * Paints the sticker bitmap itself and holds the alpha exposed by getAlpha and setAlpha; the
   * outline uses paint instead.
   */
  private Paint bitmapPaint;
  private  final long startTime =0;

  public void applyAdjustment(int adjustmentType, float value) {

  }

  public StickerImageView(CollageView collageView) {
    super(collageView);
    initDefaults();
  }

  private void initDefaults() {
    type = ItemType.STICKER;
    // Placeholder limit that initBitmaps replaces once a bitmap is set.
    maxScale = 1.2f;
    deleteButtonRect = new Rect();
    resizeButtonRect = new Rect();
    flipButtonRect = new Rect();
    editButtonRect = new Rect();

    // White 4 px anti-aliased stroke used only for the selection outline.
    paint = new Paint();
    paint.setColor(Color.parseColor("#ffffff"));
    paint.setAntiAlias(true);
    paint.setDither(true);
    paint.setStyle(Paint.Style.STROKE);
    paint.setStrokeWidth(4f);

    bitmapPaint = new Paint();

    displayMetrics =
        context.getResources().getDisplayMetrics();
  }

  /**
   * Half of the bitmap diagonal in pixels, for example about 223.6 for a 400x200 bitmap;
   * zoomWithinBounds divides the current corner distance by it to get the present scale.
   */
  private void updateDiagonal() {
    initialDistance =
        Math.hypot(itemBitmap.getWidth(), itemBitmap.getHeight()) / 2;
  }

  /**
   * Scale limits follow the longer side of the bitmap. A bitmap smaller than an eighth of the view
   * width gets minScale 1, and one larger than the view width gets maxScale 1. For a view 800 wide
   * and a 400x200 bitmap: min 100, so minScale 100/400 = 0.25 and maxScale 800/400 = 2.
   */
  private void initBitmaps() {
    if (itemBitmap.getWidth() >= itemBitmap.getHeight()) {
      float min = (collageView.getWidth() / 8);

      if (itemBitmap.getWidth() < min) {
        Log.d("initBitmaps ", "11111");
        this.minScale = 1f;
      } else {

        this.minScale = min * 1f / itemBitmap.getWidth();
        Log.d("initBitmaps ", "22222222 " + this.minScale);
      }
      if (itemBitmap.getWidth() > collageView.getWidth()) {
        this.maxScale = 1f;
      } else {
        this.maxScale =
            (1f * collageView.getWidth()) / itemBitmap.getWidth();
      }
    } else {
      float min = (collageView.getWidth() / 8);
      if (itemBitmap.getHeight() < min) {
        this.minScale = 1;
      } else {
        this.minScale = min / itemBitmap.getHeight() * 1f;
      }
      if (itemBitmap.getHeight() > collageView.getWidth()) {
        this.maxScale = 1f;
      } else {
        this.maxScale =
            (1f * collageView.getWidth()) / itemBitmap.getHeight();
      }
    }
    // Icons are decoded only while null, so setting a new bitmap reuses the existing icons.
    if (this.editIcon == null) {
      this.editIcon = BitmapFactory.decodeResource(context.getResources(),
          R.drawable.icon_edit);
    }
    if (this.deleteIcon == null) {
      this.deleteIcon = BitmapFactory.decodeResource(context.getResources(),
          R.drawable.icon_delete);
    }
    if (this.flipIcon == null) {
      this.flipIcon = BitmapFactory.decodeResource(context.getResources(),
          R.drawable.icon_flip);
    }
    if (this.resizeIcon == null) {
      this.resizeIcon = BitmapFactory.decodeResource(context.getResources(),
          R.drawable.icon_resize);
    }
    // Icon pixel sizes are cached here because draw centres each button rectangle on a corner
    // using half these values.
    deleteIconWidth = (int) (1f * deleteIcon.getWidth());
    deleteIconHeight = (int) (1f * deleteIcon.getHeight());

    resizeIconWidth = (int) (1f * resizeIcon.getWidth());
    resizeIconHeight = (int) (1f * resizeIcon.getHeight());

    flipIconWidth = (int) (1f * flipIcon.getWidth());
    flipIconHeight = (int) (1f * flipIcon.getHeight());

    editIconWidth = (int) (1f * editIcon.getWidth());
    editIconHeight = (int) (1f * editIcon.getHeight());
  }

  @Override
  public void recycleBitmaps() {
    // Frees the four handle icons and the sticker bitmap. After this call the item must not be
    // drawn again with the same bitmaps.
    Bitmap[] bitmaps = new Bitmap[5];
    bitmaps[0] = this.deleteIcon;
    bitmaps[1] = this.flipIcon;
    bitmaps[2] = this.editIcon;
    bitmaps[3] = this.resizeIcon;
    bitmaps[4] = this.itemBitmap;
    int i = bitmaps.length;
    for (int j = 0; j < i; j++) {
      Bitmap bitmap = bitmaps[j];
      if (bitmap != null) {
        bitmap.recycle();
      }
    }
  }

  public void readMatrixValues() {
    float[] values = new float[9];
    this.matrix.getValues(values);
    float f1 = values[0] * 0.0F;
    float f2 = values[1] * 0.0F;
    float f3 = values[2];
    float f4 = values[3] * 0.0F;
    float f5 = values[4] * 0.0F;
    float f6 = values[5];
    float f7 = values[0] * itemBitmap.getWidth();
    float f8 = values[1] * 0.0F;
    float f9 = values[2];
    float f10 = values[3] * this.itemBitmap.getWidth();
    float f11 = values[4] * 0.0F;
    float f12 = values[5];
    float f13 = values[0] * 0.0F;
    float f14 = values[1] * this.itemBitmap.getHeight();
    float f15 = values[2];
    float f16 = values[3] * 0.0F;
    float f17 = values[4] * this.itemBitmap.getHeight();
    float f18 = values[5];
    float f19 = values[0] * this.itemBitmap.getWidth();
    float f20 = values[1] * this.itemBitmap.getHeight();
    float f21 = values[2];
    float f22 = values[3] * this.itemBitmap.getWidth();
    float f23 = values[4] * this.itemBitmap.getHeight();
    float f24 = values[5];
  }

  @Override
  public float[] getVertices() {
    return null;
  }

  /**
   * Scales about the bitmap centre by scale times viewWidth/referenceWidth, then moves by the
   * fixed offset. With a view 1080 wide, a reference of 720 and scale 1, the factor is 1.5 and the
   * shift is (100, 95). Both steps are post-applied, so they add to whatever the matrix already
   * holds.
   */
  public void fitToCanvas() {
    float viewScale = collageView.getWidth()/ referenceWidth;
    int w = this.itemBitmap.getWidth();
    int h = this.itemBitmap.getHeight();
    this.matrix.postScale(this.scale * viewScale, this.scale * viewScale, w / 2.0F, h / 2.0F);
    Matrix offset = new Matrix();
    offset.setTranslate(TRANSLATE_X, TRANSLATE_Y);
    this.matrix.postConcat(offset);
  }

  /**
   * Uses the mapped bottom-right corner's distance from the centre, divided by initialDistance, as
   * the present scale. At a ratio of 2 with maxScale 2, a factor above 1 is ignored but a factor
   * below 1 still shrinks the sticker, so a limit blocks only the direction that would pass it.
   */
  public void zoomWithinBounds(float factor) {
    refreshCenter();
    float[] values = new float[9];
    this.matrix.getValues(values);
    float cornerX = values[0] * this.itemBitmap.getWidth()
        + values[1] * this.itemBitmap.getHeight() + values[2];
    float cornerY = values[3] * this.itemBitmap.getWidth()
        + values[4] * this.itemBitmap.getHeight() + values[5];
    if (((distanceTo(cornerX, cornerY) / this.initialDistance) <= this.minScale)
        && (factor < 1.0f)) {
      return;
    }
    if (((distanceTo(cornerX, cornerY) / this.initialDistance) >= this.maxScale)
        && (factor > 1.0f)) {
      return;
    }
    this.matrix.postScale(factor, factor, this.center.x, this.center.y);
  }

  public void centerImage(int viewHeight) {

    // Runs only after the inherited screen size is known; until then the matrix stays untouched.
    if ((this.screenHeight > 0) && (this.screenWidth > 0)) {
      float[] values = new float[9];
      this.matrix.getValues(values);
      float f1 = values[3] * this.itemBitmap.getWidth();
      float f2 = values[4] * 0.0F;
      float f3 = values[5];
      float f4 = values[3] * this.itemBitmap.getWidth();
      float f5 = values[4] * this.itemBitmap.getHeight();
      float f6 = values[5];
      int j = this.screenWidth;
      int k = this.resizeIconHeight / 2;
      int n = this.deleteIconHeight / 2;
      // Replaces the whole matrix with a plain translation, which drops any scale or flip. The
      // bitmap is centred horizontally in screenWidth and vertically on a quarter of viewHeight:
      // screenWidth 1080, a 400x200 bitmap and viewHeight 1600 give (340, 300).
      this.matrix.setTranslate(j / 2 - this.itemBitmap.getWidth() / 2,
          viewHeight / 4 - this.itemBitmap.getHeight() / 2);
      collageView.invalidate();
    }
  }


  public int getAlpha() {
    return this.bitmapPaint.getAlpha();
  }
  public void setAlpha(int alpha) {
    bitmapPaint.setAlpha(alpha);
  }

  public void setScale(float scale) {
    this.scale = scale;
  }


  /**
   * Keeps the caller's Matrix object itself, so later postScale or postConcat calls here also
   * change the caller's instance.
   */
  public void setMatrix(Matrix newMatrix) {
    this.matrix = newMatrix;
  }


  public void setImageResource(int resId) {
    setBitmap(BitmapFactory.decodeResource(this.context.getResources(),
        resId));
  }

  /**
   * Resetting the matrix first discards the previous sticker's placement. The diagonal and scale
   * limits must be recomputed before any zoom, because they depend on the new size.
   */
  public void setBitmap(Bitmap bitmap) {
    this.matrix.reset();
    this.itemBitmap = bitmap;
    updateDiagonal();
    initBitmaps();

    scaleBase = this.itemBitmap.getWidth();
    this.itemBitmap.getHeight();
  }

    public void setReferenceWidth(float w){
   referenceWidth=w;
    }

  @Override
  public void draw(Canvas canvas) {
    // Nothing is drawn while frozen or before a bitmap exists, and the button rectangles then keep
    // their last positions.
    if ((canvas != null) && (!isFrozen) && (this.itemBitmap != null)) {
      float[] values = new float[9];
      this.matrix.getValues(values);
      // Corners of the bitmap mapped through the matrix
      float left = 0.0F * values[0] + 0.0F * values[1] + values[2];
      float top =
          0.0F * values[3] + 0.0F * values[4] + values[5];
      // Each corner (x, y) maps to (values[0]*x + values[1]*y + values[2], values[3]*x +
      // values[4]*y + values[5]); the perspective entries are not used.
      float right = values[0] * this.itemBitmap.getWidth()
          + values[1] * 0.0F + values[2];
      float topRightY = values[3] * this.itemBitmap.getWidth()
          + values[4] * 0.0F + values[5];
      float bottomLeftX = values[0] * 0.0F
          + values[1] * this.itemBitmap.getHeight() + values[2];
      float bottomLeftY = values[3] * 0.0F
          + values[4] * this.itemBitmap.getHeight() + values[5];
      float bottomRightX = values[0] * this.itemBitmap.getWidth()
          + values[1] * this.itemBitmap.getHeight() + values[2];
      float bottomRightY = values[3] * this.itemBitmap.getWidth()
          + values[4] * this.itemBitmap.getHeight() + values[5];
      canvas.save();
      canvas
          .drawBitmap(this.itemBitmap, this.matrix, this.bitmapPaint);
      // Each button rectangle is centred on a mapped corner, with integer halves; a 45 px icon
      // gives a 44 px rectangle. Delete sits at top-right, resize at bottom-right, edit at
      // top-left and flip at bottom-left.
      this.deleteButtonRect.left = ((int) (right - this.deleteIconWidth / 2));
      this.deleteButtonRect.right = ((int) (right + this.deleteIconWidth / 2));
      this.deleteButtonRect.top = ((int) (topRightY - this.deleteIconHeight / 2));
      this.deleteButtonRect.bottom = ((int) (topRightY + this.deleteIconHeight / 2));
      this.resizeButtonRect.left = ((int) (bottomRightX - this.resizeIconWidth / 2));
      this.resizeButtonRect.right = ((int) (bottomRightX + this.resizeIconWidth / 2));
      this.resizeButtonRect.top = ((int) (bottomRightY - this.resizeIconHeight / 2));
      this.resizeButtonRect.bottom = ((int) (bottomRightY + this.resizeIconHeight / 2));
      this.editButtonRect.left = ((int) (left - this.flipIconWidth / 2));
      this.editButtonRect.right = ((int) (left + this.flipIconWidth / 2));
      this.editButtonRect.top = ((int) (top - this.flipIconHeight / 2));
      this.editButtonRect.bottom = ((int) (top + this.flipIconHeight / 2));
      this.flipButtonRect.left = ((int) (bottomLeftX - this.editIconWidth / 2));
      this.flipButtonRect.right = ((int) (bottomLeftX + this.editIconWidth / 2));
      this.flipButtonRect.top = ((int) (bottomLeftY - this.editIconHeight / 2));
      this.flipButtonRect.bottom = ((int) (bottomLeftY + this.editIconHeight / 2));
      // The rectangles above are updated even when disabled, but the outline and icons appear only
      // while enabled; no edit icon is drawn.
      if (this.enabled) {
        canvas.drawLine(left, top, right, topRightY, this.paint);
        canvas.drawLine(right, topRightY, bottomRightX, bottomRightY, this.paint);
        canvas.drawLine(bottomLeftX, bottomLeftY, bottomRightX, bottomRightY, this.paint);
        canvas.drawLine(bottomLeftX, bottomLeftY, left, top, this.paint);
        canvas.drawBitmap(this.deleteIcon, null, this.deleteButtonRect,
            null);
        canvas.drawBitmap(this.resizeIcon, null, this.resizeButtonRect, null);
        canvas.drawBitmap(this.flipIcon, null,
            this.flipButtonRect, null);
      }

      canvas.restore();
    }
  }
}
