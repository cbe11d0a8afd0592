package com.mivitro.core;

import com.xiaopo.flying.sticker.Sticker;

/**
 * A sticker shown only between startTime and endTime; zIndex orders it among other stickers.
 */
public class TimedSticker {
    public static final int TYPE_OVERLAY = 1;
    public static final int TYPE_IMAGE = 0;
    public Sticker sticker;
    public long startTime;
    public long endTime;
    public boolean shown = false;
    public int zIndex = 0; //z index
    /**
     * What a draft keeps of the sticker (VideoDraftDatabase's stickers table): the asset path of an
     * image sticker or the words of a text sticker (TYPE_OVERLAY), and the text's colour and font
     * indexes.
     */
    public String fileName;
    public int type = TYPE_IMAGE;
    public int textColor;
    public int textFont;

    public TimedSticker(Sticker sticker, long startTime, long endTime) {
        this(sticker, startTime, endTime, 0);
    }

    /**
     * index becomes zIndex; the three-argument form uses 0.
     */
    public TimedSticker(Sticker sticker, long startTime, long endTime, int index) {
        this.sticker = sticker;
        this.startTime = startTime;
        this.endTime = endTime;
        this.zIndex = index;
    }


}
