package app.media;

/**
 * Told the index of the colour picked in ColorPickerFragment.
 */
public interface ColorPickerListener {
    /**
     * Called once per pick, with the picked colour's position in the picker.
     */
    void onColorSelected(int colorIndex);
}
