package app.media;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageRGBFilter;

/**
 * The adjust tool's warmth: a factor on the red channel, green and blue as given (1 each leaves
 * them as they are).
 */
public class WarmthFilter extends GPUImageRGBFilter {
    public WarmthFilter(float warmth, float green, float blue) {
        super(warmth, green, blue);
    }

    /**
     * Changes only the red factor. Green and blue keep the values given to the constructor.
     */
    public void setWarmth(float warmth) {
        setRed(warmth);
    }
}
