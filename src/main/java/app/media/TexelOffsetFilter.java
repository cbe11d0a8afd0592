package app.media;

import android.opengl.GLES20;

public class TexelOffsetFilter extends TwoPairList {

    public TexelOffsetFilter(String vertexShader, String fragmentShader,
                              String factor1, String factor2) {
        super(vertexShader, fragmentShader, factor1, factor2);
    }

    @Override
    public void onInit() {
        super.onInit();
        // The offsets depend on outputWidth and outputHeight, so they are set on init and again on
        // every size change.
        setTexelOffsets();
    }

    @Override
    public void onOutputSizeChanged(int width, int height) {
        super.onOutputSizeChanged(width, height);
        setTexelOffsets();
    }

    // First pass samples horizontally, second pass vertically
    protected void setTexelOffsets() {
        float ratio1 = getWidthRatio();
        // Needs at least two filters: index 0 gets the horizontal pass, index 1 the vertical pass.
        Filter filter = filters.get(0);
        int texelWidthOffsetLocation = GLES20.glGetUniformLocation(filter.getProgram(),
                "texelWidthOffset");
        int texelHeightOffsetLocation = GLES20.glGetUniformLocation(filter.getProgram(),
                "texelHeightOffset");
        // One texel across, scaled by the ratio; e.g. width 720 and ratio 1 give 1/720, about
        // 0.00139.
        filter.setFloat(texelWidthOffsetLocation, ratio1 / outputWidth);
        filter.setFloat(texelHeightOffsetLocation, 0.0f);

        float ratio2 = getHeightRatio();
        filter = filters.get(1);
        texelWidthOffsetLocation = GLES20.glGetUniformLocation(filter.getProgram(),
                "texelWidthOffset");
        texelHeightOffsetLocation = GLES20.glGetUniformLocation(filter.getProgram(),
                "texelHeightOffset");
        filter.setFloat(texelWidthOffsetLocation, 0.0f);
        filter.setFloat(texelHeightOffsetLocation, ratio2
                / outputHeight);
    }

    /**
     * Overriding either ratio scales the sampling step; 1 means one texel.
     */
    public float getWidthRatio() {
        return 1f;
    }

    public float getHeightRatio() {
        return 1f;
    }
}
