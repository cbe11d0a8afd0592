/*
 * Stand-in for the sticker view library (com.xiaopo.flying.sticker, not served here): a small
 * working replacement with only the members that the project calls.
 */
package com.xiaopo.flying.sticker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.TypedValue;

/**
 * Text in a box of two thirds of the screen width by half that height. The text is laid out at
 * the largest size up to the maximum text size that fits the box (resizeText).
 */
public class TextSticker extends Sticker {
    private static final float MIN_TEXT_SIZE_SP = 6f;
    private static final float DEFAULT_MAX_TEXT_SIZE_SP = 32f;

    private final Context context;
    private final TextPaint textPaint = new TextPaint(TextPaint.ANTI_ALIAS_FLAG);
    private final int width;
    private final int height;
    private String text = "";
    private Layout.Alignment alignment = Layout.Alignment.ALIGN_CENTER;
    private float maxTextSize = DEFAULT_MAX_TEXT_SIZE_SP;
    private float lineSpacingExtra = 0f;
    private float lineSpacingMultiplier = 1f;
    private int alpha = 255;
    private StaticLayout staticLayout;

    public TextSticker(Context context) {
        this.context = context;
        width = context.getResources().getDisplayMetrics().widthPixels * 2 / 3;
        height = width / 2;
        textPaint.setColor(Color.BLACK);
        textPaint.setTextSize(spToPx(maxTextSize));
    }

    private float spToPx(float sp) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, context.getResources().getDisplayMetrics());
    }

    public TextSticker setText(String text) {
        this.text = text == null ? "" : text;
        return this;
    }

    public String getText() {
        return text;
    }

    public TextSticker setTextAlign(Layout.Alignment alignment) {
        this.alignment = alignment;
        return this;
    }

    public TextSticker setTypeface(Typeface typeface) {
        textPaint.setTypeface(typeface);
        return this;
    }

    /**
     * The colour's own alpha is replaced by the sticker's, so a colour change keeps the opacity.
     */
    public TextSticker setTextColor(int color) {
        textPaint.setColor(color);
        textPaint.setAlpha(alpha);
        return this;
    }

    public TextSticker setLineSpacing(float add, float multiplier) {
        lineSpacingExtra = add;
        lineSpacingMultiplier = multiplier;
        return this;
    }

    /**
     * In sp; the text is drawn at this size unless it does not fit the box.
     */
    public TextSticker setMaxTextSize(float size) {
        maxTextSize = size;
        return resizeText();
    }

    public float getMaxTextSize() {
        return maxTextSize;
    }

    public TextPaint getTextPaint() {
        return textPaint;
    }

    public int getTextAlpha() {
        return textPaint.getAlpha();
    }

    @Override
    public TextSticker setAlpha(int alpha) {
        this.alpha = alpha;
        textPaint.setAlpha(alpha);
        return this;
    }

    @Override
    public int getAlpha() {
        return alpha;
    }

    /**
     * Steps the text size down by 2 px from the maximum until the wrapped text fits the box
     * height or the minimum size is reached.
     */
    public TextSticker resizeText() {
        float size = spToPx(maxTextSize);
        float minSize = spToPx(MIN_TEXT_SIZE_SP);
        staticLayout = layout(size);
        // Text still too tall at the minimum size is left as it is, unlike the library, which cuts
        // it with an ellipsis.
        while (staticLayout.getHeight() > height && size > minSize) {
            size = Math.max(size - 2, minSize);
            staticLayout = layout(size);
        }
        return this;
    }

    private StaticLayout layout(float size) {
        textPaint.setTextSize(size);
        return new StaticLayout(text, textPaint, width, alignment, lineSpacingMultiplier, lineSpacingExtra, true);
    }

    @Override
    public void draw(Canvas canvas) {
        if (staticLayout == null) {
            resizeText();
        }
        canvas.save();
        canvas.concat(getMatrix());
        canvas.translate(0, (height - staticLayout.getHeight()) / 2f);
        staticLayout.draw(canvas);
        canvas.restore();
    }

    @Override
    public int getWidth() {
        return width;
    }

    @Override
    public int getHeight() {
        return height;
    }
}
