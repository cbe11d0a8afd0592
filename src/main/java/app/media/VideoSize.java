package app.media;

/**
 * Output size of an export from the draft's ratio code and the chosen resolution, which is the
 * short side in pixels: 720 with RATIO_16_9 gives 1280x720. Both sides are even, as encoders
 * require. An unknown ratio code is taken as RATIO_16_9.
 */
public class VideoSize {
    public static final int RATIO_16_9 = 0;
    public static final int RATIO_4_3 = 1;
    public static final int RATIO_1_1 = 2;

    public int width;
    public int height;

    public VideoSize(int ratio, int resolution) {
        // The even sides come from this rounding down: 721 gives a short side of 720.
        int shortSide = resolution - resolution % 2;
        // Computed from the unrounded resolution: 721 * 16 / 9 = 1281, rounded down to 1280. 1080
        // gives 1920.
        int longSide = resolution * 16 / 9;
        longSide -= longSide % 2;
        if (ratio == RATIO_1_1) {
            width = shortSide;
            height = shortSide;
        } else if (ratio == RATIO_4_3) {
            // Clearing the lowest bit makes the width even. For example, 720 gives 960 and 480
            // gives 640.
            width = (resolution * 4 / 3) & ~1;
            height = shortSide;
        } else {
            width = longSide;
            height = shortSide;
        }
    }
}
