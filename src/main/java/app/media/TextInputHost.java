package app.media;

/**
 * Holder of the callback through which the sticker screens hand back what the user chose.
 */
public class TextInputHost {
    /**
     * Gets the path relative to the assets folder, never the asset URI.
     */
    public interface TextInputListener {
        /**
         * The asset path of the sticker picked in a pack, e.g. "sticker/4/2.png".
         */
        void onAssetSelected(String assetPath);
    }
}
