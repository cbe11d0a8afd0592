/*
 * Declares a key-value cache contract with lookup, explicit puts, loader-backed get, invalidation,
 * size, statistics and a concurrent map view; only signatures are given, so behaviour depends on
 * each implementation.
 */
package app.media;

import com.google.common.annotations.GwtCompatible;
import com.google.common.cache.CacheStats;
import com.google.common.collect.ImmutableMap;
import com.google.errorprone.annotations.CompatibleWith;

import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.ExecutionException;

@GwtCompatible
public interface KeyValueCache<K,V> {

    V getIfPresent(@CompatibleWith("K") Object key);

    /**
     * The loader is a Callable; checked failures reach the caller as ExecutionException.
     */
    V getOrLoad(K key, Callable<? extends V> loader) throws ExecutionException;

    void put(K key, V value);

    void putAll(Map<? extends K, ? extends V> m);

    void invalidate(@CompatibleWith("K") Object key);

    void invalidateKeys(Iterable<?> key);

    void invalidateAll();

    long size();

    CacheStats stats();

    ConcurrentMap<K, V> asMap();

    void cleanUp();

    ImmutableMap<K,V> getAllPresent(Iterable<?> keys);
}
