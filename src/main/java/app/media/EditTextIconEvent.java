package app.media;

import android.view.MotionEvent;

import com.xiaopo.flying.sticker.StickerIconEvent;
import com.xiaopo.flying.sticker.StickerView;

/**
 * The edit icon of a text sticker: lifting the finger from it asks the listener to edit the
 * selected text.
 */
public class EditTextIconEvent implements StickerIconEvent {
    /**
     * May stay null, in which case the icon does nothing.
     */
    private EditMenuListener listener;

    public interface EditMenuListener {
        void editSelectedText();
    }

    public EditTextIconEvent setListener(EditMenuListener listener) {
        this.listener = listener;
        return this;
    }

    /**
     * Only the lift acts; a down or a move on the icon is ignored.
     */
    @Override
    public void onActionDown(StickerView stickerView, MotionEvent event) {
    }

    @Override
    public void onActionMove(StickerView stickerView, MotionEvent event) {
    }

    @Override
    public void onActionUp(StickerView stickerView, MotionEvent event) {
        if (listener != null) {
            listener.editSelectedText();
        }
    }
}
