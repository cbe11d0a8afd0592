/*
 * Supplies texture coordinates for a full quad, four x,y pairs, for each of four rotations.
 * Optional horizontal or vertical mirroring swaps 0 and 1 in the x or y components.
 * getTextureCoords maps the rotation through a lazily built ordinal table to a case number, then
 * picks the matching constant array.
 */
package app.media;

public class TexCoords {
    /**
     * Pairs run x,y in order: (0,1), (1,1), (0,0), (1,0).
     */
    public static final float[] normalCoords = {0.0f, 1.0f, 1.0f, 1.0f, 0.0f, 0.0f, 1.0f, 0.0f};
    private static int[] rotationIndexCache = null;
    public static final float[] rotate180Coords = {1.0f, 0.0f, 0.0f, 0.0f, 1.0f, 1.0f, 0.0f, 1.0f};
    public static final float[] rotate270Coords = {0.0f, 0.0f, 0.0f, 1.0f, 1.0f, 0.0f, 1.0f, 1.0f};
    public static final float[] rotate90Coords = {1.0f, 1.0f, 1.0f, 0.0f, 0.0f, 1.0f, 0.0f, 0.0f};

    private TexCoords() {
    }

    // Lazily builds the table mapping each rotation's ordinal to its case number.
    static int[] getRotationIndices() {
        int[] indices = rotationIndexCache;
        if (indices == null) {
            indices = new int[Rotation.values().length];
            try {
                indices[Rotation.NORMAL.ordinal()] = 1;
            } catch (NoSuchFieldError ignored) {
            }
            try {
                indices[Rotation.ROTATION_180.ordinal()] = 3;
            } catch (NoSuchFieldError ignored) {
            }
            try {
                indices[Rotation.ROTATION_270.ordinal()] = 4;
            } catch (NoSuchFieldError ignored) {
            }
            try {
                indices[Rotation.ROTATION_90.ordinal()] = 2;
            } catch (NoSuchFieldError ignored) {
            }
            rotationIndexCache = indices;
        }
        return indices;
    }

    public static float[] getTextureCoords(Rotation rotation, boolean flipHorizontal, boolean flipVertical) {
        int i = getRotationIndices()[rotation.ordinal()];
        // Case 2 selects 90 degrees, 3 selects 180 and 4 selects 270. Anything else, including 1
        // for NORMAL or 0 for a missing table entry, falls back to normalCoords.
        float[] coords = i != 2 ? i != 3 ? i != 4 ? normalCoords : rotate270Coords : rotate180Coords : rotate90Coords;
        if (flipHorizontal) {
            // Only even indices, the x values, are flipped, and into a new array, so the shared
            // constants stay intact. For example, normalCoords becomes {1,1,0,1,1,0,0,0}.
            coords = new float[]{flip(coords[0]), coords[1], flip(coords[2]), coords[3], flip(coords[4]), coords[5], flip(coords[6]), coords[7]};
        }
        if (!flipVertical) {
            // With no vertical flip and no horizontal flip, the shared public static array itself
            // is returned, so callers must not write into it.
            return coords;
        }
        return new float[]{coords[0], flip(coords[1]), coords[2], flip(coords[3]), coords[4], flip(coords[5]), coords[6], flip(coords[7])};
    }

    private static float flip(float f) {
        // Any value other than exactly 0 maps to 0, so this mirrors correctly only for coordinates
        // that are 0 or 1.
        if (f == 0.0f) {
            return 1.0f;
        }
        return 0.0f;
    }
}
