package app.media;

import android.graphics.Bitmap;

import java.util.HashMap;
import java.util.Map;

/**
 * Bitmaps kept by key for the editor's one-step undo; a put replaces the earlier bitmap of its key.
 */
public class ImageCache {
    /**
     * Static, so entries last for the whole process; getting a key that was never put returns
     * null.
     */
    private static final Map<String, Bitmap> bitmaps = new HashMap<>();

    public static void put(String key, Bitmap bitmap) {
        bitmaps.put(key, bitmap);
    }

    public static Bitmap get(String key) {
        return bitmaps.get(key);
    }
}
