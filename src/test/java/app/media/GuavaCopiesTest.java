/*
 * Runs the app's own versions of several Guava pieces next to real Guava types: a cache stats
 * counter, a cache base class, Maybe, Utf8, a flat-map spliterator factory and a stats merger.
 * Each test builds its own input and checks results that can be worked out by hand, and none
 * shares state with another. Some pieces are used where Guava or the JDK expects its own types,
 * such as a Collector combiner or a Spliterator, so the checks also cover that they fit those
 * contracts.
 */
package app.media;

import com.google.common.collect.ImmutableMap;
import com.google.common.collect.SpliteratorCreator;
import com.google.common.math.Stats;
import com.google.common.math.StatsAccumulator;

import org.junit.Test;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Spliterator;
import java.util.function.BinaryOperator;
import java.util.stream.Collector;
import java.util.stream.LongStream;
import java.util.stream.StreamSupport;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/** The app's copies of Guava classes, run on Guava. */
public class GuavaCopiesTest {
    @Test
    public void cacheStatsCounterSumsHitsFromManyThreads() throws Exception {
        AbstractCache.SimpleStatsCounter counter = new AbstractCache.SimpleStatsCounter();
        List<Thread> threads = new ArrayList<>();
        // 8 threads × 20,000 hits of 1 gives 160,000; the same count of load times of 2 gives
        // 320,000. Any lost update would lower these totals.
        for (int t = 0; t < 8; t++) {
            Thread thread = new Thread(() -> {
                for (int i = 0; i < 20000; i++) {
                    counter.recordHits(1);
                    counter.recordLoadSuccess(2);
                }
            });
            threads.add(thread);
            thread.start();
        }
        // join gives a happens-before edge, so every thread's updates are visible to snapshot().
        for (Thread thread : threads) thread.join();
        assertEquals(160000, counter.snapshot().hitCount());
        assertEquals(320000, counter.snapshot().totalLoadTime());
    }

    @Test
    public void cacheReturnsOnlyThePresentEntriesInKeyOrder() {
        Map<String, Integer> store = new HashMap<>();
        // The test supplies only getIfPresent and put; putAll and getAllPresent come from
        // AbstractCache and read and write the store through these two.
        AbstractCache<String, Integer> cache = new AbstractCache<String, Integer>() {
            @Override public Integer getIfPresent(Object key) { return store.get(key); }
            @Override public void put(String key, Integer value) { store.put(key, value); }
        };
        cache.putAll(ImmutableMap.of("b", 2, "a", 1));
        // "x" is missing from the store, so it is left out, and the repeated "a" appears once.
        assertEquals(ImmutableMap.of("a", 1, "b", 2), cache.getAllPresent(Arrays.asList("a", "x", "b", "a")));
    }

    @Test
    public void maybeHoldsAValueOrNothing() {
        Maybe<String> name = Maybe.ofNullable("ann");
        // map applies length to the held value: "ann" gives Maybe.of(3).
        assertEquals(Maybe.of(3), name.map(String::length));
        assertFalse(Maybe.ofNullable(null).isPresent());
        assertEquals("guest", Maybe.<String>empty().orElse("guest"));
        assertEquals(Optional.empty(), Maybe.fromOptional(Optional.empty()).toOptional());
        List<String> present = new ArrayList<>();
        // presentInstances skips the empty Maybe and yields the held values in list order.
        Maybe.presentInstances(Arrays.asList(name, Maybe.<String>empty(), Maybe.of("bob"))).forEach(present::add);
        assertEquals(Arrays.asList("ann", "bob"), present);
    }

    @Test
    public void utf8AcceptsWellFormedTextAndRejectsBadSequences() {
        // The accented letter takes two bytes in UTF-8, and the surrogate pair is one
        // supplementary character of four bytes, so utf8Length must count the pair as one
        // character rather than as two chars.
        String text = "héllo \uD83D\uDE00";
        assertTrue(Utf8.isUtf8(text.getBytes(StandardCharsets.UTF_8)));
        assertEquals(text.getBytes(StandardCharsets.UTF_8).length, Utf8.utf8Length(text));
        // Three byte sequences that the UTF-8 standard forbids; isUtf8 must reject each one.
        assertFalse(Utf8.isUtf8(new byte[]{(byte) 0xC0, (byte) 0x80}));
        assertFalse(Utf8.isUtf8(new byte[]{(byte) 0xED, (byte) 0xA0, (byte) 0x80}));
        assertFalse(Utf8.isUtf8(new byte[]{(byte) 0xF4, (byte) 0x90, (byte) 0x80, (byte) 0x80}));
        try {
            // A high surrogate with no low surrogate after it cannot be encoded, so utf8Length
            // throws instead of returning a count.
            Utf8.utf8Length("a\uD83D");
            fail();
        } catch (IllegalArgumentException expected) {
        }
    }

    @SuppressWarnings("unchecked")
    @Test
    public void spliteratorCreatorFlattensEachElementIntoLongs() {
        Spliterator<Integer> counts = Arrays.asList(1, 2, 3).spliterator();
        // Each element n maps to the longs 0 to n-1, and the pieces are joined in source order: 1
        // gives 0, 2 gives 0 1 and 3 gives 0 1 2.
        Spliterator.OfLong flat = (Spliterator.OfLong) SpliteratorCreator.INSTANCE.newFlatMapSpliterator(
                null, counts, (java.util.function.Function<Integer, Spliterator.OfLong>) n -> LongStream.range(0, n).spliterator(),
                Spliterator.ORDERED, 3);
        assertArrayEquals(new long[]{0, 0, 1, 0, 1, 2}, StreamSupport.longStream(flat, false).toArray());
    }

    @SuppressWarnings("unchecked")
    @Test
    public void statsMergerCombinesPartialStatisticsOfAParallelStream() {
        // StatsMerger is the combiner the parallel stream uses to join partial accumulators; the
        // cast gives the BinaryOperator type that Collector.of needs.
        Collector<Integer, StatsAccumulator, Stats> toStats = Collector.of(StatsAccumulator::new,
                (StatsAccumulator acc, Integer v) -> acc.add(v), (BinaryOperator<StatsAccumulator>) StatsMerger.INSTANCE, StatsAccumulator::snapshot);
        Stats stats = java.util.stream.IntStream.rangeClosed(1, 1000).boxed().parallel().collect(toStats);
        assertEquals(1000, stats.count());
        // The mean of 1..1000 is (1 + 1000) / 2 = 500.5; a merge that dropped or doubled a part
        // would change the count or the mean.
        assertEquals(500.5, stats.mean(), 1e-9);
    }
}
