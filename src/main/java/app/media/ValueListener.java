package app.media;

/**
 * Told by a sticker model when its edit icon (onEditIconTouched) or delete icon (onDeleteIconTouched) is
 * touched, with the model's index.
 */
public interface ValueListener {
    void onEditIconTouched(int index);

    void onDeleteIconTouched(int index);
}
