package app.media;

import com.me.hoavt.photo.pip.PIPView;

/**
 * A sticker model showing text: unlike other stickers, its edit icon reports a touch to the
 * listener (onEditIconTouched), so the caller can edit the text.
 */
public abstract class TextSticker extends BaseStickerModel {
    protected TextSticker(PIPView view) {
        super(view);
    }
}
