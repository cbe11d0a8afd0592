package app.media;

import java.util.ArrayList;

public class TwoPairList extends FilterGroup {
    /**
     * A FilterGroup built with exactly two filters, added in argument order.
     */
    public TwoPairList(String k1, String v1, String k2, String v2) {
        super(new ArrayList<>());
        addFilter(new Filter(k1, v1));
        addFilter(new Filter(k2, v2));
    }

}
