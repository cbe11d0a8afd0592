package app.media;

import java.util.Spliterator;
import java.util.function.Function;

/// Stateless implementation of {@link SpliteratorOps.SpliteratorSupport.SpliteratorFactory} that
/// creates {@link SpliteratorOps.SpliteratorWrapper} instances around a long spliterator.
public final class SpliteratorCreator implements SpliteratorOps.SpliteratorSupport.SpliteratorFactory {

    /// Singleton instance of the factory.
    public static final SpliteratorCreator INSTANCE = new SpliteratorCreator();

    @SuppressWarnings("unchecked")
    @Override
    public final Spliterator create(Spliterator spliterator, Spliterator originalSpliterator,
                                    Function mapper, int characteristics, long estimatedSize) {
        // The cast is unchecked at compile time. Passing a spliterator that is not
        // Spliterator.OfLong throws ClassCastException here.
        return new SpliteratorOps.SpliteratorWrapper<>(
                (Spliterator.OfLong) spliterator,
                originalSpliterator,
                mapper,
                characteristics,
                estimatedSize);
    }

    /**
     * Private, so INSTANCE is the only instance.
     */
    private SpliteratorCreator() { }
}
