package app.media;

/**
 * Told by a sticker model when its edit icon (onSizeChanged) or delete icon (onModeChanged) is
 * touched, with the model's index.
 */
public interface ValueListener {
    void onSizeChanged(int index);

    void onModeChanged(int index);
}
