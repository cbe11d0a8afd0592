/*
 * Stateless factory that wraps a long spliterator in a FlatMapSpliteratorOfLong, with a single
 * shared instance.
 */
package com.google.common.collect;

import java.util.Spliterator;
import java.util.function.Function;

/// Stateless implementation of {@link CollectSpliterators.FlatMapSpliterator.Factory} that
/// creates {@link CollectSpliterators.FlatMapSpliteratorOfLong} instances around a long spliterator.
public final class SpliteratorCreator implements CollectSpliterators.FlatMapSpliterator.Factory {

    /// Singleton instance of the factory.
    public static final SpliteratorCreator INSTANCE = new SpliteratorCreator();

    /**
     * All arguments are passed through unchanged. Because spliterator is cast to
     * Spliterator.OfLong, passing any other kind throws ClassCastException.
     */
    @SuppressWarnings("unchecked")
    @Override
    public final Spliterator newFlatMapSpliterator(Spliterator spliterator, Spliterator originalSpliterator,
                                    Function mapper, int characteristics, long estimatedSize) {
        return new CollectSpliterators.FlatMapSpliteratorOfLong<>(
                (Spliterator.OfLong) spliterator,
                originalSpliterator,
                mapper,
                characteristics,
                estimatedSize);
    }

    private SpliteratorCreator() { }
}
