package app.media;

import com.google.common.annotations.GwtIncompatible;

/**
 * A long sum kept in StripedAccumulator's base and cells: threads that collide on the base add
 * into separate cells, and sum() adds them all up.
 */
@GwtIncompatible
final class LongAdder extends StripedAccumulator {

    @Override
    final long combine(long v, long x) {
        // The sum wraps on overflow, as long addition does.
        return v + x;
    }

    /** Adds the given value. */
    public void add(long x) {
        StripeCell[] as;
        long b, v;
        int[] hc;
        StripeCell a;
        int n;
        // While cells is null, one successful CAS on base ends the add.
        if ((as = cells) != null || !casBase(b = base, b + x)) {
            boolean uncontended = true;
            if ((hc = probe.get()) == null
                    || as == null
                    || (n = as.length) < 1
                    || (a = as[(n - 1) & hc[0]]) == null
                    || !(uncontended = a.compareAndSetValue(v = a.value, v + x))) {
                accumulate(x, hc, uncontended);
            }
        }
    }

    public void increment() {
        add(1L);
    }

    /** Returns the current sum; additions made while it runs may or may not be counted. */
    public long sum() {
        long sum = base;
        StripeCell[] as = cells;
        if (as != null) {
            for (StripeCell a : as) {
                if (a != null) {
                    sum += a.value;
                }
            }
        }
        return sum;
    }

    @Override
    public long longValue() {
        return sum();
    }

    @Override
    public int intValue() {
        // The cast keeps the low 32 bits, so a sum of 4294967301 (2^32 + 5) gives 5.
        return (int) sum();
    }

    @Override
    public float floatValue() {
        return sum();
    }

    @Override
    public double doubleValue() {
        return sum();
    }
}
