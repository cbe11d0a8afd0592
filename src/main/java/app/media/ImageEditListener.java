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

    void setTextLineSpacing(int progress);

    void moveTextStickerUp(int buttonId);

    void moveTextStickerDown(int buttonId);

    void moveTextStickerLeft(int buttonId);

    void moveTextStickerRight(int buttonId);

    void rotateTextStickerClockwise(int buttonId);

    void rotateTextStickerCounterClockwise(int buttonId);

    void scaleStickerUp(int buttonId);

    void scaleStickerDown(int buttonId);

    void setStickerText(String text);

    void setStickerAlpha(int alpha);

    void syncTextSettings();

    void syncSettingAlpha();
}
