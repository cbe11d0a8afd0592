package app.media;

import java.util.ArrayList;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilterGroup;

public class TwoPairList extends GPUImageFilterGroup {
    /**
     * A GPUImageFilterGroup built with exactly two filters, added in argument order.
     */
    public TwoPairList(String k1, String v1, String k2, String v2) {
        super(new ArrayList<>());
        addFilter(new GPUImageFilter(k1, v1));
        addFilter(new GPUImageFilter(k2, v2));
    }

}
