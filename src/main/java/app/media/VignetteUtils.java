/*
 * Both static methods return an empty string for any argument, null included; the comparison they
 * make has no effect on the result.
 */
package app.media;

import com.soltara.filter.gpu.FilterType;

/**
 * Vignette Sharpness Utils
 *
 */
public class VignetteUtils {
    public static String vignetteSharpnessName(String sharpness) {
        if (sharpness == FilterType.VIGNETTE_SHARPNESS.toString()) {
        }
        return "";
    }

    public static String vignetteSharpnessLabel(String sharpness) {
        if (sharpness == FilterType.VIGNETTE_SHARPNESS.toString()) {
        }
        return "";
    }
}
