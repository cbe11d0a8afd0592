package app.media;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The colour-filter shader texts of the slideshow renderer, indexed by a clip's filterIndex, with
 * their names, and the fragment main bodies. The maker's code hides these texts; each is a
 * neutral placeholder (an empty body, a numbered name), so the lists load and the GL path runs.
 */
public class ShaderSources {
    /**
     * As many filters as the filter list has icons.
     */
    private static final int FILTER_COUNT = 30;

    public static final String FRAGMENT = "";
    public static final String VIDEO_FRAGMENT = "";

    /**
     * One entry per filter, in filterIndex order. The list from Collections.nCopies cannot be
     * changed, so callers must copy it before editing.
     */
    public static List<String> getShaders() {
        return Collections.nCopies(FILTER_COUNT, "");
    }

    /**
     * Names count from 1, so filterIndex 0 is "Filter 1". Each call builds a new list.
     */
    public static List<String> getFilterNames() {
        List<String> names = new ArrayList<>();
        for (int i = 1; i <= FILTER_COUNT; i++) {
            names.add("Filter " + i);
        }
        return names;
    }
}
