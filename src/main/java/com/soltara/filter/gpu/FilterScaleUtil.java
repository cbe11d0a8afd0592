/*
 * Converts adjustment values into the factors the filters use, with separate linear pieces below
 * and above zero for contrast and exposure.
 */
package com.soltara.filter.gpu;

public class FilterScaleUtil {
    public static final float MAX_PARAM = 300;

    /**
     * Contrast:
     * 0 = 0.95
     * -100 = 0.85
     * 300 = 2.47 (tăng mạnh)
     */
    public static float toContrastScale(float contrast) {
        // Positive side is 1 + c*0.0049, so 100 gives 1.49; small positive values start near 1.0,
        // above the 0.95 at zero.
        if (contrast <= 0)
            return (float) ((contrast + 50) / 1000f + 0.9);
        else
            return (float) (1.0 + contrast * 0.49 / 100);
    }

    /**
     * Exposure:
     * 0 = 1.0 (không đổi)
     * -100 = 0 (rất tối)
     * 100 ≈ 2.89 (rất sáng)
     */
    public static float toExposureScale(float exposure) {
        if (exposure <= 0)
            return (exposure + 100) / 100f;
        else
            return 1 + exposure / 53f;
    }

    public static float normalize(float value) {
        return value / MAX_PARAM;
    }

    /**
     * Linear: 0 gives 1, 3.5 gives 0.5, 7 gives 0.
     */
    public static float toFadeScale(float fade) {
        return 1 - fade / 7;
    }
}
