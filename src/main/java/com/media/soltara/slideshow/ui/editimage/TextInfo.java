package com.media.soltara.slideshow.ui.editimage;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.text.TextPaint;

/**
 * A text item as it went into a saved photo: its drawn text, its placement in the photo and its
 * paint.
 */
public class TextInfo {
    public final Bitmap bitmap;
    /**
     * Matrix and paint are kept by reference; the text itself is already drawn into bitmap.
     */
    public final Matrix matrix;
    public final TextPaint paint;

    public TextInfo(Bitmap bitmap, Matrix matrix, TextPaint paint) {
        this.bitmap = bitmap;
        this.matrix = matrix;
        this.paint = paint;
    }
}
