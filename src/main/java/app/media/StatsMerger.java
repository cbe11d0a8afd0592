package app.media;

import com.google.common.math.StatsAccumulator;

import java.util.function.BinaryOperator;

public final class StatsMerger implements BinaryOperator {
    public static final StatsMerger INSTANCE = new StatsMerger();

    private StatsMerger() {
    }

    // Merges the second Stats into the first and returns the first.
    @Override
    public final Object apply(Object first, Object second) {
        // The first argument is changed in place, so it must not be shared elsewhere.
        StatsAccumulator stats = (StatsAccumulator) first;
        stats.addAll((StatsAccumulator) second);
        return stats;
    }
}
