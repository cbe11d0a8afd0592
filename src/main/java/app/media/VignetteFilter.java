package app.media;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageVignetteFilter;

/**
 * The adjust tool's vignette: black from the given distance from the centre (in image widths)
 * outwards, fully black 0.45 further out. From 0.75 on nothing of the image is darkened.
 */
public class VignetteFilter extends GPUImageVignetteFilter {
    public static final float FADE_WIDTH = 0.45f;

    /**
     * Keeps the fade a fixed 0.45 wide. For example, start 0.3 gives end 0.75.
     */
    public void setVignette(float start) {
        setVignetteStart(start);
        setVignetteEnd(start + FADE_WIDTH);
    }
}
