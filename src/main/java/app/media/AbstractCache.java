package app.media;

import com.google.common.annotations.GwtCompatible;
import com.google.common.cache.CacheStats;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.Maps;

import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.ExecutionException;

/**
 * This class provides a skeletal implementation of the {@code KeyValueCache} interface.
 *
 * @param <K> the type of keys maintained by this cache
 * @param <V> the type of mapped values
 */
@GwtCompatible
public abstract class AbstractCache<K, V> implements KeyValueCache<K, V> {
    protected AbstractCache() { }
    @Override public void cleanUp() { throw new UnsupportedOperationException(); }
    @Override public void invalidate(Object key) { throw new UnsupportedOperationException(); }
    /**
     * Delegates each key to invalidate, so it throws UnsupportedOperationException unless
     * invalidate is overridden. An empty iterable does nothing.
     */
    @Override public void invalidateKeys(Iterable<?> keys) { for (Object key : keys) invalidate(key); }
    /**
     * Unlike its neighbours this default does nothing instead of throwing, so calling it on a bare
     * subclass is harmless.
     */
    @Override public void invalidateAll() { }
    @Override public CacheStats stats() { throw new UnsupportedOperationException(); }
    @Override public V getOrLoad(K key, Callable<? extends V> valueLoader) throws ExecutionException { throw new UnsupportedOperationException(); }
    @Override public void put(K key, V value) { throw new UnsupportedOperationException(); }
    /**
     * Routes every entry through put, so it throws unless put is overridden. An empty map makes no
     * calls.
     */
    @Override public void putAll(Map<? extends K, ? extends V> m) { for (Map.Entry<? extends K, ? extends V> e : m.entrySet()) put(e.getKey(), e.getValue()); }
    @Override public long size() { throw new UnsupportedOperationException(); }
    /**
     * A repeated key is looked up only once. Keys whose lookup gives null are left out. The caller
     * gets an immutable copy, not the working map.
     */
    @Override public ImmutableMap<K, V> getAllPresent(Iterable<?> keys) { Map map = Maps.newLinkedHashMap(); for (Object key : keys) if (!map.containsKey(key)) { V value = getIfPresent(key); if (value != null) map.put(key, value); } return ImmutableMap.copyOf(map); }
    @Override public ConcurrentMap<K, V> asMap() { throw new UnsupportedOperationException(); }

    public interface StatsCounter {
        public void recordEvictions();
        /**
         * Returns a snapshot of this counter's values.
         */
        public CacheStats snapshot();
        /** Records {@code count} cache misses. */
        void recordMisses(int count);
        /** Records the successful load of a new entry.        @param loadTime the time spent loading the new value */
        void recordLoadSuccess(long loadTime);
        /** Records {@code count} cache hits. */
        void recordHits(int count);
        /** Records the failed load of a new entry.        @param loadTime the time spent before the load failed */
        void recordLoadException(long loadTime);
    }
    /**
     * LongAdder counters let many threads record at once without a shared lock.
     */
    public static final class SimpleStatsCounter implements StatsCounter {
        private final LongAdder hitCount = LongAdders.create();
        private final LongAdder missCount = LongAdders.create();
        private final LongAdder loadSuccessCount = LongAdders.create();
        private final LongAdder loadExceptionCount = LongAdders.create();
        private final LongAdder totalLoadTime = LongAdders.create();
        private final LongAdder evictionCount = LongAdders.create();
        public SimpleStatsCounter() { }
        @Override public void recordHits(int count) { hitCount.add(count); }
        @Override public void recordMisses(int count) { missCount.add(count); }
        /**
         * Successful and failed loads both add to the same totalLoadTime.
         */
        @Override public void recordLoadSuccess(long loadTime) { loadSuccessCount.increment(); totalLoadTime.add(loadTime); }
        @Override public void recordLoadException(long loadTime) { loadExceptionCount.increment(); totalLoadTime.add(loadTime); }
        @Override public void recordEvictions() { evictionCount.increment(); }
        @Override public CacheStats snapshot() {
            return new CacheStats(
                    saturateToNonNegative(hitCount.sum()),
                    saturateToNonNegative(missCount.sum()),
                    saturateToNonNegative(loadSuccessCount.sum()),
                    saturateToNonNegative(loadExceptionCount.sum()),
                    saturateToNonNegative(totalLoadTime.sum()),
                    saturateToNonNegative(evictionCount.sum()));
        }
        /** Increments all counts by the values in {@code other}. */
        public void incrementBy(StatsCounter other) {
            // Takes one snapshot so all six added values come from the same moment of the other
            // counter.
            CacheStats otherStats = other.snapshot();
            hitCount.add(otherStats.hitCount());
            missCount.add(otherStats.missCount());
            loadSuccessCount.add(otherStats.loadSuccessCount());
            loadExceptionCount.add(otherStats.loadExceptionCount());
            totalLoadTime.add(otherStats.totalLoadTime());
            evictionCount.add(otherStats.evictionCount());
        }
        /**
         * A negative sum means the long overflowed and wrapped, so it is reported as
         * Long.MAX_VALUE. For example, Long.MAX_VALUE + 1 wraps to Long.MIN_VALUE and is shown as
         * Long.MAX_VALUE.
         */
        private static long saturateToNonNegative(long value) { return value < 0 ? Long.MAX_VALUE : value; }
    }

}
