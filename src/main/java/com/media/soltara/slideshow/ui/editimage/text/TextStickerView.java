/*
 * Renders editable text as a sticker on a collage. The text is wrapped and measured into a bitmap
 * size, then repainted on every draw into a fresh copy of a blank template bitmap, which is drawn
 * through the item's transform matrix. The setters for text, size, typeface, shader and line
 * spacing all go through updateLayout. That method recycles the old bitmap, sizes a new blank one
 * and hands it to setBitmap, which refreshes the radius, scale bounds and scaleBase and then
 * invalidates the collage. draw also places four control buttons on the transformed corners. As a
 * TextWatcher, the sticker takes each edit as its new text.
 */
package com.media.soltara.slideshow.ui.editimage.text;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.text.Editable;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;

import com.videoeffect.slideshow.videomaker.love.R;

public class TextStickerView extends BaseCollageItem implements TextWatcher {

    private static final String LOG_TAG2 = "ItemBubbleTextView";
    private String label;

    /**
     * Text sizes here are in sp; they are converted to pixels with the current display metrics
     * each time the paint size is set.
     */
    public static final int MAX_TEXT_SIZE = 44;
    public static final int DEFAULT_TEXT_SIZE = 40;
    private final float minRadius = 20.0f;
    private final int noSelection = -1;
    private final long animationDuration = 200;
    boolean initialized = false;
    private TextPaint textPaint;
    /**
     * An empty value is never measured or drawn as is: layout and draw substitute HINT_TEXT, so
     * the bitmap never collapses to zero text width.
     */
    private String text = "";
    /**
     * Held in sp, not pixels; draw reapplies it to textPaint on every frame.
     */
    private float textSize = 16;
    /**
     * Left inset of each drawn line; it is also added once to the bitmap width in updateLayout.
     */
    private float horizontalPadding;
    private float verticalPadding;
    /**
     * Created once per setBitmap and retargeted by draw to the fresh copy made each frame.
     */
    private Canvas textCanvas;
    private float textHeight;
    private String[] lines;
    private Shader shader;
    private float defaultPadding = 20;
    /**
     * Kept blank so each draw can start from an unpainted copy; itemBitmap is the painted one.
     */
    private Bitmap sourceBitmap;

    private boolean flipped = false;
    private static final String HINT_TEXT = "Enter text";

    private int selectedIndex = -1;
    public static final int LAYOUT_WIDTH_FACTOR = 14;
    /**
     * Distance by which the border and the delete and resize rects are pushed outward from the
     * corners; at 0 they sit centred on the corners.
     */
    private float borderOffset = 0;

    /**
     * Extra pixels added between consecutive lines, both in the height reserved by updateLayout
     * and in the baseline step in draw.
     */
    private int lineSpacing = 0;


    /**
     * String.split drops trailing empty strings, so text ending in newlines yields no empty final
     * entries.
     */
    private String[] splitLines(String text) {
        return text.split("\n");
    }

    /**
     * Glyph widths change with the typeface, so the bitmap is re-measured.
     */
    public void setTypeface(Typeface face) {
        textPaint.setTypeface(face);
        updateLayout();
    }

    /**
     * Resetting the matrix first means the decoded resource starts untransformed; the first-time
     * translate in setBitmap only runs while init has not yet finished.
     */
    public void setImageResource(int drawableResId) {
        matrix.reset();
        setBitmap(BitmapFactory.decodeResource(context.getResources(), drawableResId));
    }


    /**
     * The caller's bitmap is kept as the blank template and a mutable copy is drawn on. This must
     * be called after the icons are loaded, since computeScale and updateLayout rely on the view
     * and icon sizes.
     */
    public void setBitmap(Bitmap bitmap) {
        // This must be called after the icons are loaded, because computeScale and updateLayout
        // rely on the view and icon sizes.
        sourceBitmap = bitmap;
        itemBitmap = sourceBitmap.copy(Bitmap.Config.ARGB_8888, true);
        textCanvas = new Canvas(itemBitmap);
        updateRadius();
        computeScale();
        int width = itemBitmap.getWidth();
        int height = itemBitmap.getHeight();
        scaleBase = width;

        if (!initialized) {
            // The first layout, reached from init, nudges the item 5 px right and lifts it by its
            // own height from a third of the view width; the division is integer, so a 1000 px
            // view gives 333.
            matrix.postTranslate(5, collageView.getWidth() / 3 - height);
        }
        collageView.invalidate();
    }

    public float getLineSpacing() {
        return lineSpacing;
    }

    public void setLineSpacing(int lineSpacing) {
        this.lineSpacing = lineSpacing;
        updateLayout();
    }

    /**
     * Half the diagonal, so a 300 by 400 bitmap gives 250.
     */
    private void updateRadius() {
        float w = itemBitmap.getWidth();
        float h = itemBitmap.getHeight();
        initialDistance = Math.hypot(w, h) / 2.0f;
    }


    /**
     * Icons are loaded before updateLayout because the bitmap width includes deleteIconWidth.
     * initialized becomes true only after that first layout, so only that layout applies the
     * starting translate.
     */
    private void init() {
        type = ItemType.TEXT;
        displayMetrics = this.context.getResources().getDisplayMetrics();
        deleteButtonRect = new Rect();
        resizeButtonRect = new Rect();
        flipButtonRect = new Rect();
        editButtonRect = new Rect();
        paint = new Paint();
        paint.setColor(Color.parseColor("#4223FD"));
        paint.setAntiAlias(true);
        paint.setDither(true);
        textSize = DEFAULT_TEXT_SIZE;
        textPaint = new TextPaint();
        textPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, textSize, displayMetrics));
        textPaint.setColor(Color.WHITE);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setAntiAlias(true);
        // LEFT is the alignment in effect, so the x passed to drawText is the left edge of each
        // line.
        textPaint.setTextAlign(Paint.Align.LEFT);
        collageView.setListener(this);
        loadIcons();
        horizontalPadding = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5, displayMetrics);
        verticalPadding = horizontalPadding;

        updateLayout();
        initialized = true;
    }

    public TextStickerView(Typeface typeface, CollageView view) {
        super(view);
        init();
        setTypeface(typeface);
    }

    public TextStickerView(CollageView view) {
        super(view);
        init();
    }

    /**
     * Adding 0.5 before truncation rounds to the nearest pixel; 5 dip at density 2.625 gives
     * 13.125 + 0.5 = 13.625, which truncates to 13.
     */
    public static int dipToPx(Context context, float dip) {
        DisplayMetrics displayMetrics = context.getResources()
                .getDisplayMetrics();
        return (int) (dip * displayMetrics.density + 0.5f);
    }

    /**
     * Only icons still null are decoded. Their sizes are copied at a factor of 1.0, so each button
     * rect matches the icon's native pixel size.
     */
    private void loadIcons() {
        if (editIcon == null) {
            editIcon = BitmapFactory
                    .decodeResource(context.getResources(),
                            R.drawable.icon_edit);
        }
        if (deleteIcon == null) {
            deleteIcon = BitmapFactory
                    .decodeResource(context.getResources(),
                            R.drawable.icon_delete);
        }
        if (flipIcon == null) {
            flipIcon = BitmapFactory
                    .decodeResource(context.getResources(),
                            R.drawable.icon_flip);
        }
        if (resizeIcon == null) {
            resizeIcon = BitmapFactory
                    .decodeResource(context.getResources(),
                            R.drawable.icon_resize);
        }

        float w = deleteIcon.getWidth();
        float h = deleteIcon.getHeight();
        deleteIconWidth = (int) (w * 1.0f);
        deleteIconHeight = (int) (h * 1.0f);

        w = resizeIcon.getWidth();
        h = resizeIcon.getHeight();
        resizeIconWidth = (int) (w * 1.0f);
        resizeIconHeight = (int) (h * 1.0f);

        w = flipIcon.getWidth();
        h = flipIcon.getHeight();
        flipIconWidth = (int) (w * 1.0f);
        flipIconHeight = (int) (h * 1.0f);

        w = editIcon.getWidth();
        h = editIcon.getHeight();
        editIconWidth = (int) (w * 1.0f);
        editIconHeight = (int) (h * 1.0f);
    }

    /**
     * The wrap limit is 14/16 of the collage width, so a 1080 px view allows 945 px. The height is
     * lines times textHeight, plus (lines - 1) gaps of leading plus lineSpacing, plus twice
     * verticalPadding. The width is the wrapped text width plus the left padding plus the delete
     * icon width. The collage view must already have a width.
     */
    private void updateLayout() {
        if (itemBitmap != null) {
            itemBitmap.recycle();
        }

        final Paint.FontMetrics fontMetrics = textPaint.getFontMetrics();
        textHeight = Math.abs(fontMetrics.top - fontMetrics.bottom);

        final String text;
        if (TextUtils.isEmpty(getText())) {
            text = HINT_TEXT;
        } else {
            text = getText();
        }

        final float maxWidth = collageView.getWidth() * (float) LAYOUT_WIDTH_FACTOR / 16;
        final float textWidth = Math.min(textPaint.measureText(text), maxWidth);

        lines = splitText(text, textPaint, textWidth);

        final float layoutWidth = textWidth;
        final int linesN = lines.length;
        final int layoutHeight = (int) (linesN * textHeight + (linesN - 1)
                * (Math.abs(textPaint.getFontMetrics().leading) + lineSpacing) + 2 * verticalPadding);


        // Extra width of deleteIconWidth is added to the bitmap as well as the left
        // padding.
        final int width = (int) (layoutWidth + horizontalPadding + deleteIconWidth);
        final int height = layoutHeight;

        setBitmap(Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888));
    }


    /**
     * Replacing the text re-measures and rebuilds the bitmap, which also resets scale bounds
     * through setBitmap.
     */
    public void setText(String text) {
        this.text = text;
        updateLayout();
    }

    public String getText() {
        return text;
    }

    public TextPaint getTextPaint() {
        return textPaint;
    }

    // Breaks the text into pieces no wider than maxWidth; unused slots stay null.
    private String[] splitText(String text, Paint paint, float maxWidth) {
        final int inLength = text.length();
        final float width = paint.measureText(text);

        if (width <= maxWidth) {
            return new String[]{text};
        }

        final int lines = (int) Math.ceil(width / maxWidth);
        final String[] results = new String[lines];

        int line = 0;
        int src = 0;
        int dst;

        for (dst = 1; src < inLength && line < lines; ++dst) {
            final float measured = paint.measureText(text, src, dst);
            if (measured > maxWidth) {
                results[line++] = (String) text.subSequence(src, dst);
                src = dst;
            }

            if (line >= lines) {
                break;
            }

            if (dst == inLength) {
                results[line++] = (String) text.subSequence(src, dst);
                break;
            }
        }
        return results;
    }

    /**
     * The minimum width is one eighth of the view, in integer division. With a 1080 px view and a
     * 500 px bitmap, minScale is 135 / 500 = 0.27 and maxScale is 1080 / 500 = 2.16. A bitmap
     * already narrower than an eighth of the view, or wider than the whole view, gets a bound of
     * 1.
     */
    private void computeScale() {
        float minWidth = collageView.getWidth() / 8;
        if (itemBitmap.getWidth() < minWidth) {
            minScale = 1;
        } else {
            minScale = minWidth * 1.0f / itemBitmap.getWidth();
        }

        if (itemBitmap.getWidth() > collageView.getWidth()) {
            maxScale = 1;
        } else {
            maxScale = collageView.getWidth() * 1.0f / itemBitmap.getWidth();
        }
    }

    @Override
    public void recycleBitmaps() {
        final Bitmap[] bitmaps = new Bitmap[]{
                itemBitmap,
                deleteIcon,
                flipIcon,
                editIcon,
                resizeIcon,
                sourceBitmap,
        };

        for (final Bitmap b : bitmaps) {
            if (b != null) {
                b.recycle();
            }
        }
    }


    private static final String LOG_TAG = "xxx text size: ";

    @Override
    public void draw(Canvas canvas) {
        // A frozen item, or one with no bitmap yet, draws nothing.
        if (itemBitmap == null || isFrozen) {
            return;
        }
        canvas.save();
        float[] f = new float[9];
        matrix.getValues(f);

        int dw = itemBitmap.getWidth();
        int dh = itemBitmap.getHeight();

        // Corners are mapped through the affine part of the matrix: x11,y11 is the top-left,
        // x21,y21 the top-right, x31,y31 the bottom-left and x41,y41 the bottom-right.
        final float x11 = f[0] * 0 + f[1] * 0 + f[2];
        final float y11 = f[3] * 0 + f[4] * 0 + f[5];

        final float x21 = f[0] * dw + f[1] * 0 + f[2];
        final float y21 = f[3] * dw + f[4] * 0 + f[5];

        final float x31 = f[0] * 0 + f[1] * dh + f[2];
        final float y31 = f[3] * 0 + f[4] * dh + f[5];

        final float x41 = f[0] * dw + f[1] * dh + f[2];
        final float y41 = f[3] * dw + f[4] * dh + f[5];

        // Each frame starts from a fresh copy of the blank template, so text drawn in earlier
        // frames never accumulates.
        itemBitmap = sourceBitmap.copy(Bitmap.Config.ARGB_8888, true);
        textCanvas.setBitmap(itemBitmap);
        textCanvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
        canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
        final float x = f[0];
        final float y = f[3];

        // The length of the matrix's x-axis column, which is the horizontal scale even under
        // rotation; it is only logged here.
        final float scale = (float) Math.sqrt(x * x + y * y);

        final float sk = f[1];
        final float padding = this.verticalPadding;
        final float textHeight = this.textHeight;
        final float layoutWidth;
        final String text;

        textPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, textSize, displayMetrics));
        // Wraps using the same width updateLayout reserved, so wrapping during drawing matches
        // the measured layout.
        layoutWidth = itemBitmap.getWidth() - horizontalPadding - deleteIconWidth;

        if (TextUtils.isEmpty(this.text)) {
            text = HINT_TEXT;
        } else {
            text = this.text;
        }

        final String[] lines = splitText(text, textPaint, layoutWidth);
        Log.e(LOG_TAG, TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, textSize, displayMetrics) + "___" + scale + "___" + this.text + "  " + lines.length);
        // The first baseline sits |top| below the top padding, so the tallest glyphs start exactly
        // at the padding.
        float ty = padding + Math.abs(textPaint.getFontMetrics().top);
        for (final String line : lines) {
            // TextUtils.isEmpty is true for null, so the unused null slots from splitText are
            // skipped without advancing the baseline.
            if (!TextUtils.isEmpty(line)) {
                textCanvas.drawText(line, horizontalPadding, ty, textPaint);
                ty += textHeight + textPaint.getFontMetrics().leading + lineSpacing;
            }
        }

        // The text is drawn into the bitmap at its unscaled size; the matrix applies any scale,
        // rotation or translation to the whole bitmap.
        canvas.drawBitmap(itemBitmap, matrix, null);

        // draw icons.
        this.deleteButtonRect.left = (int) (x21
                + this.borderOffset - this.deleteIconWidth / 2);
        this.deleteButtonRect.right = (int) (x21 + this.borderOffset + this.deleteIconWidth / 2);
        this.deleteButtonRect.top = (int) (y21
                - this.borderOffset - this.deleteIconHeight / 2);
        this.deleteButtonRect.bottom = (int) (y21
                - this.borderOffset + this.deleteIconHeight / 2);

        // The resize rect is centred on the bottom-right corner.
        this.resizeButtonRect.left = (int) (x41 + this.borderOffset - this.resizeIconWidth
                / 2);
        this.resizeButtonRect.right = (int) (x41 + this.borderOffset + this.resizeIconWidth
                / 2);
        this.resizeButtonRect.top = (int) (y41 + this.borderOffset - this.resizeIconHeight
                / 2);
        this.resizeButtonRect.bottom = (int) (y41 + this.borderOffset + this.resizeIconHeight
                / 2);

        // The flip rect is centred on the bottom-left corner and sized from the edit icon's
        // dimensions.
        this.flipButtonRect.left = (int) (x31
                - (this.editIconWidth >> 1));
        this.flipButtonRect.right = (int) (x31 + (this.editIconWidth >> 1));
        this.flipButtonRect.top = (int) (y31 - (this.editIconHeight >> 1));
        this.flipButtonRect.bottom = (int) (y31 + (this.editIconHeight >> 1));

        // The edit rect is centred on the top-left corner and sized from the flip icon's
        // dimensions.
        this.editButtonRect.left = (int) (x11 - (this.flipIconWidth >> 1));
        this.editButtonRect.right = (int) (x11 + (this.flipIconWidth >> 1));
        this.editButtonRect.top = (int) (y11 - (this.flipIconHeight >> 1));
        this.editButtonRect.bottom = (int) (y11 + (this.flipIconHeight >> 1));

        // The outline and icons appear only while enabled, but the button rects above are updated
        // either way.
        if (enabled) {
            // draw bounds
            canvas.drawLine(x11 - this.borderOffset,
                    y11 - this.borderOffset, x21 + this.borderOffset, y21
                            - this.borderOffset, this.paint);
            canvas.drawLine(x21 + this.borderOffset,
                    y21 - this.borderOffset, x41 + this.borderOffset, y41
                            + this.borderOffset, this.paint);
            canvas.drawLine(x31 - this.borderOffset,
                    y31 + this.borderOffset, x41 + this.borderOffset, y41
                            + this.borderOffset, this.paint);
            canvas.drawLine(x31 - this.borderOffset,
                    y31 + this.borderOffset, x11 - this.borderOffset, y11
                            - this.borderOffset, this.paint);

            // draw icons
            canvas.drawBitmap(deleteIcon, null, this.deleteButtonRect,
                    null);
            canvas.drawBitmap(resizeIcon, null, this.resizeButtonRect, null);
            canvas.drawBitmap(flipIcon, null, this.flipButtonRect,
                    null);
            canvas.drawBitmap(editIcon, null, this.editButtonRect,
                    null);
        }

        canvas.restore();
    }

    public float getTextSize() {
        return textSize;
    }

    /**
     * The size is stored in sp and applied to the paint in pixels before the relayout, so the new
     * metrics are what updateLayout measures.
     */
    public void setTextSize(int size) {
        this.textSize = size;
        textPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, size, displayMetrics));
        updateLayout();
    }

    /**
     * Color does not change any metrics, so there is no relayout; the new color shows at the next
     * draw.
     */
    public void setTextColor(int color) {
        this.textPaint.setColor(color);
    }

    /**
     * The shader is kept on textPaint, which draw uses for every line.
     */
    public void setShader(Shader shader) {
        this.shader = shader;
        this.textPaint.setShader(shader);
        updateLayout();
    }

    public void setSelectedIndex(int index) {
        this.selectedIndex = index;
    }

    /**
     * Does nothing until the screen size is known. setTranslate discards any rotation or scale.
     * With a 1080 px screen, a 400 px wide bitmap, a 1600 px view and a 200 px tall bitmap, the
     * item moves to (340, 300), centring it horizontally and a quarter of the way down.
     */
    public void centerImage(int viewHeight) {
        if (this.screenHeight > 0 && this.screenWidth > 0) {
            float[] f = new float[9];
            matrix.getValues(f);

            float py = f[3] * itemBitmap.getWidth() / 2 + f[4]
                    * itemBitmap.getHeight() / 2 + f[5];

            int offsetX = resizeIconHeight / 2;
            int offsetY = deleteIconHeight / 2;
            matrix.setTranslate(screenWidth / 2 - itemBitmap.getWidth() / 2, viewHeight / 4 - itemBitmap.getHeight() / 2);

            collageView.invalidate();
        }
    }

    @Override
    public float[] getVertices() {
        // Pairs the transformed x of the top-left corner with the transformed y of the bottom-left
        // corner; without rotation or skew, this is the bottom-left point.
        final float pts[] = new float[9];
        matrix.getValues(pts);

        float x1 = pts[0] * 0 + pts[1] * 0 + pts[2];
        float y2 = pts[3] * 0 + pts[4] * itemBitmap.getHeight()
                + pts[5];
        return new float[]{x1, y2};
    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

    }

    /**
     * Each edit enables the item and relayouts the bitmap from the full new text.
     */
    @Override
    public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
        setEnabled(true);
        setText(charSequence.toString());

    }

    @Override
    public void afterTextChanged(Editable editable) {
        collageView.invalidate();
    }

    public void onDeselected() {

    }
}
