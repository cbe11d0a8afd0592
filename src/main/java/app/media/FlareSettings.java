package app.media;

import java.util.ArrayList;

/**
 * The flare list's icons, as asset paths in the order of FlareCatalog's sets (flares_1 to
 * flares_6), so that a position in the list is the catalog item of the same index.
 */
public class FlareSettings {
    public static final int FLARE_COUNT = 6;
    public static ArrayList<String> flares = new ArrayList<>();

    public static void init() {
        // Clearing first lets init run again without duplicating paths.
        flares.clear();
        for (int i = 1; i <= FLARE_COUNT; i++) {
            // For i = 3 this adds "flares/flares_3/icon.png".
            flares.add("flares/flares_" + i + "/icon.png");
        }
    }
}
