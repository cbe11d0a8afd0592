package media;

import android.graphics.PointF;

/**
 * The vignette that blends the image with itself through the map picture; its blend is the
 * fragment shader (see PointFilter).
 */
public class RadialFilter extends PointFilter {
    public RadialFilter(PointF center, float start, float end) {
        // Uses PointFilter's pass-through constructor; it adds no behaviour of its own.
        super(center, start, end);
    }
}
