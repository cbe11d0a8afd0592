/*
 * A GPUImageFilterGroup that renders two GPUImageFilter passes, each built from its own vertex and
 * fragment shader source, with the first pass feeding the second.
 */
package app.media;

import java.util.ArrayList;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilterGroup;

public class TwoPairList extends GPUImageFilterGroup {
    /**
     * A GPUImageFilterGroup built with exactly two filters, added in argument order.
     */
    public TwoPairList(String firstVertexShader, String firstFragmentShader, String secondVertexShader, String secondFragmentShader) {
        // The group starts from an empty mutable list so that addFilter can append to it.
        super(new ArrayList<>());
        addFilter(new GPUImageFilter(firstVertexShader, firstFragmentShader));
        addFilter(new GPUImageFilter(secondVertexShader, secondFragmentShader));
    }

}
