/*
 * Stand-in for the sticker view library (com.xiaopo.flying.sticker, not served here): a small
 * working replacement with only the members that the project calls.
 */
package com.xiaopo.flying.sticker;

import android.view.MotionEvent;

/**
 * Removes the current sticker when the touch on the icon ends.
 */
public class DeleteIconEvent implements StickerIconEvent {
    @Override
    public void onActionDown(StickerView stickerView, MotionEvent event) {
    }

    @Override
    public void onActionMove(StickerView stickerView, MotionEvent event) {
    }

    @Override
    public void onActionUp(StickerView stickerView, MotionEvent event) {
        stickerView.removeCurrentSticker();
    }
}
