/*
 * Holds one process-wide map from a category key to a list of strings, along with constant key and
 * prefix strings. The map is filled by merging in maps from callers.
 */
package app.media;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AssetRegistry {
    public static Map<String, List<String>> categories = new HashMap<>();

    public final static String layoutPrefix = "layout_";
    public final static String backgroundPrefix = "bg_";
    public final static String borderPrefix = "border_";
    public final static String stickerKey = "sticker";
    public final static String thugLifeKey = "thugLife";
    public final static String patternKey = "pattern";
    public final static String squareFrameKey = "square_frame";

    /**
     * putAll replaces the list of any key already present instead of joining the lists, so the
     * latest registration of a key wins.
     */
    public static void registerCategories(Map<String, List<String>> assets) {
        categories.putAll(assets);
    }
}
