package app.media;

import android.graphics.Typeface;

/**
 * What the text settings panel does to the selected text sticker. The int arguments of the move,
 * rotate and scale steps are the panel's button ids; each call is one step.
 */
public interface ImageEditListener {
    void alignTextLeft();

    void alignTextCenter();

    void alignTextRight();

    void setTextColor(int color);

    void setTextSize(int textSize);

    void setTextAlpha(int alpha);

    void setTextTypeface(Typeface typeface);

    void shrinkTextToFit(int progress);

    void moveStickerUpBy(int step);

    void moveStickerDownIfText(int step);

    void moveStickerLeftBy(int step);

    void moveStickerRightBy(int step);

    void rotateStickerClockwiseBy(int step);

    void rotateStickerCounterClockwiseBy(int step);

    void scaleStickerUp(int step);

    void scaleStickerDown(int step);

    void setStickerText(String text);

    void setStickerAlpha(int alpha);

    void syncTextSettings();

    void syncSettingAlpha();
}
