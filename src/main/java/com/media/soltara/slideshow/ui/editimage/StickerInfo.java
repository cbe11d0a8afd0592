package com.media.soltara.slideshow.ui.editimage;

import android.graphics.Bitmap;
import android.graphics.Matrix;

/**
 * A sticker as it went into a saved photo: its image, its placement in the photo and its opacity.
 */
public class StickerInfo {
    public final Bitmap bitmap;
    /**
     * Kept by reference, not copied, so a later change to this matrix shows here too.
     */
    public final Matrix matrix;
    public final int alpha;

    public StickerInfo(Bitmap bitmap, Matrix matrix, int alpha) {
        this.bitmap = bitmap;
        this.matrix = matrix;
        this.alpha = alpha;
    }
}
