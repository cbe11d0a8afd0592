package app.media;

import android.graphics.Bitmap;

import java.util.HashMap;
import java.util.Map;

/**
 * Editor-wide state shared by the tool screens: the overlay textures decoded so far, by asset
 * path, so that switching between overlay items and tabs does not decode them again.
 */
public class EditorState {
    /**
     * reset recycles every bitmap held here, so a bitmap taken from the map must not be drawn
     * after reset.
     */
    public static final Map<String, Bitmap> textures = new HashMap<>();

    /**
     * Frees the textures of an earlier tool session and forgets them.
     */
    public static void reset() {
        for (Bitmap bitmap : textures.values()) {
            if (bitmap != null && !bitmap.isRecycled()) {
                bitmap.recycle();
            }
        }
        clearCache();
    }

    /**
     * Only forgets the entries; the bitmaps themselves are not recycled.
     */
    public static void clearCache() {
        textures.clear();
    }
}
