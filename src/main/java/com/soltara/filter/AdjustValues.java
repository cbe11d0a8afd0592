package com.soltara.filter;

/**
 * Maps the adjust tool's bar positions to filter values. The bars run 0 to 100 (warmth 0 to 50);
 * brightness, contrast, hue, tone and saturation leave the image unchanged at 50, warmth, fade and
 * vignette at 0.
 */
public class AdjustValues {

    /**
     * -0.5 to 0.5.
     */
    public static float toBrightness(int progress) {
        return (progress - 50) / 100f;
    }

    /**
     * 0.5 to 1.5.
     */
    public static float toContrast(int progress) {
        // 50 gives 1.0, unchanged.
        return 0.5f + progress / 100f;
    }

    /**
     * Degrees, -180 to 180.
     */
    public static float toHue(int progress) {
        // Each step is 3.6 degrees: 75 gives 90.
        return (progress - 50) * 3.6f;
    }

    /**
     * Gamma, 1.5 (darker) to 0.5 (lighter).
     */
    public static float toTone(int progress) {
        return 1.5f - progress / 100f;
    }

    /**
     * Red factor, 1 to 1.5.
     */
    public static float toWarmth(int progress) {
        // The warmth bar stops at 50, so the factor stops at 1.5.
        return 1f + progress / 100f;
    }

    /**
     * 0 (grey) to 2.
     */
    public static float toSaturation(int progress) {
        // 50 gives 1, unchanged.
        return progress / 50f;
    }

    /**
     * Shadow lift, 0 to 1.
     */
    public static float toFade(int progress) {
        return progress / 100f;
    }

    /**
     * Where the darkening starts, 0.75 (none) to 0.25 (strong).
     */
    public static float toVignette(int progress) {
        // 40 gives 0.55.
        return 0.75f - progress / 200f;
    }
}
