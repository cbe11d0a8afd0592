package app.media;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageHighlightShadowFilter;

/**
 * The adjust tool's fade: lifts the shadows (0 leaves them, 1 lifts them most); the highlights
 * stay as given (1 leaves them as they are).
 */
public class FadeFilter extends GPUImageHighlightShadowFilter {
    public FadeFilter(float fade, float highlights) {
        super(fade, highlights);
    }

    public void setFade(float fade) {
        // Fade is the shadows value; highlights are set only by the constructor.
        setShadows(fade);
    }
}
