/*
 * Two-pass filter built from two shader pairs. After setup and after every resize, it sets the
 * texelWidthOffset and texelHeightOffset uniforms on both filters. The first filter steps across
 * the width and the second steps down the height, each step being the ratio divided by the output
 * size.
 */
package jp.co.cyberagent.android.gpuimage.filter;

import android.opengl.GLES20;

import app.media.TwoPairList;

public class TexelOffsetFilter extends TwoPairList {

    public TexelOffsetFilter(String firstVertexShader, String firstFragmentShader,
                              String secondVertexShader, String secondFragmentShader) {
        super(firstVertexShader, firstFragmentShader, secondVertexShader, secondFragmentShader);
    }

    @Override
    public void onInit() {
        // The superclass runs first so that each filter's program exists before its uniform
        // locations are looked up.
        super.onInit();
        setTexelOffsets();
    }

    @Override
    public void onOutputSizeChanged(int width, int height) {
        super.onOutputSizeChanged(width, height);
        // The offsets are recomputed here because they divide by the output size.
        setTexelOffsets();
    }

    // First pass samples horizontally, second pass vertically
    protected void setTexelOffsets() {
        float ratio1 = getWidthRatio();
        GPUImageFilter filter = getFilters().get(0);
        int texelWidthOffsetLocation = GLES20.glGetUniformLocation(filter.getProgram(),
                "texelWidthOffset");
        int texelHeightOffsetLocation = GLES20.glGetUniformLocation(filter.getProgram(),
                "texelHeightOffset");
        // With a ratio of 1 and an output 720 pixels wide, this gives 1/720, which is one pixel in
        // texture coordinates.
        filter.setFloat(texelWidthOffsetLocation, ratio1 / getOutputWidth());
        filter.setFloat(texelHeightOffsetLocation, 0.0f);

        float ratio2 = getHeightRatio();
        filter = getFilters().get(1);
        texelWidthOffsetLocation = GLES20.glGetUniformLocation(filter.getProgram(),
                "texelWidthOffset");
        texelHeightOffsetLocation = GLES20.glGetUniformLocation(filter.getProgram(),
                "texelHeightOffset");
        filter.setFloat(texelWidthOffsetLocation, 0.0f);
        filter.setFloat(texelHeightOffsetLocation, ratio2
                / getOutputHeight());
    }

    /**
     * Returns 1 here; a subclass can override it to scale the step, so returning 2 doubles the
     * step.
     */
    public float getWidthRatio() {
        return 1f;
    }

    public float getHeightRatio() {
        return 1f;
    }
}
