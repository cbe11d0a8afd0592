package app.media;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageGammaFilter;

/**
 * The adjust tool's tone: a gamma curve on the mid tones (1 leaves the image as it is, less
 * lightens, more darkens).
 */
public class ToneFilter extends GPUImageGammaFilter {
    public ToneFilter(float tone) {
        super(tone);
    }

    public void setTone(float tone) {
        setGamma(tone);
    }
}
