/*
 * Each create call returns a new LongAdder; the private constructor keeps the class from being
 * instantiated.
 */
package app.media;

import com.google.common.annotations.GwtCompatible;

/** Creates the counters of AbstractCache.SimpleStatsCounter. */
@GwtCompatible(emulated = true)
final class LongAdders {
    private LongAdders() {
    }

    public static LongAdder create() {
        return new LongAdder();
    }
}
