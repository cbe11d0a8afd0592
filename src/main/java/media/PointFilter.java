package media;

import android.graphics.PointF;
import android.opengl.GLES20;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageTwoInputFilter;

/**
 * A vignette through a map picture (the second input): the map acts from vignetteStart out from
 * vignetteCenter and fully from vignetteEnd (GPUImage's vignette uniforms). The map's look is the
 * fragment shader; GPUImage's pass-through stands in.
 */
public class PointFilter extends GPUImageTwoInputFilter {
    private final PointF center;
    private final float start;
    private final float end;

    public PointFilter(PointF center, float start, float end) {
        this(GPUImageFilter.NO_FILTER_FRAGMENT_SHADER, center, start, end);
    }

    protected PointFilter(String fragmentShader, PointF center, float start, float end) {
        super(fragmentShader);
        this.center = center;
        this.start = start;
        this.end = end;
    }

    @Override
    public void onInitialized() {
        // The uniforms are set after the parent's setup, when the program exists; their values are
        // fixed at construction.
        super.onInitialized();
        // With the pass-through shader each location is -1, and GL ignores the values.
        setPoint(GLES20.glGetUniformLocation(getProgram(), "vignetteCenter"), center);
        setFloat(GLES20.glGetUniformLocation(getProgram(), "vignetteStart"), start);
        setFloat(GLES20.glGetUniformLocation(getProgram(), "vignetteEnd"), end);
    }
}
