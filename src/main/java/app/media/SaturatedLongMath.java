package app.media;

import io.reactivex.plugins.RxJavaPlugins;

import java.util.concurrent.atomic.AtomicLong;

public final class SaturatedLongMath {
    /**
     * The class holds static helpers only, and the constructor throws even if invoked
     * reflectively.
     */
    private SaturatedLongMath() {
        throw new IllegalStateException("No instances!");
    }

    /**
     * Multiplies two {@code long} values and saturates the result to {@link Long#MAX_VALUE}
     * in the case of an overflow.
     *
     * @param a left operand
     * @param b right operand
     * @return product of the left and right operand or {@link Long#MAX_VALUE} in the case of
     * an overflow
     */
    public static long multiplyCap(final long a, final long b) {
        long product = a * b;
        // If both operands are in 0..2^31-1, the product is below 2^62 and cannot overflow, so the
        // division check is skipped.
        if (((a | b) >>> 31) != 0) {
            // Overflow wraps the product, so dividing back no longer gives b. Example: 3e9 * 4e9 =
            // 1.2e19 exceeds Long.MAX_VALUE (about 9.22e18), so MAX_VALUE is returned.
            if (a != 0 && product / a != b) {
                return Long.MAX_VALUE;
            }
        }
        return product;
    }

    /**
     * Atomically adds the given value to the current value, capped at {@link Long#MAX_VALUE}.
     * If the current value is {@link Long#MAX_VALUE}, nothing is updated.
     *
     * @param increment the value
     * @return the <b>previous</b> value
     */
    public static long addRequestCap(AtomicLong current, final long increment) {
        // The loop retries until compareAndSet succeeds, which means no other thread changed the
        // value between get and set.
        for (; ; ) {
            // read
            final long value = current.get();

            // non-synchronizing shortcut
            if (value == Long.MAX_VALUE) {
                // MAX_VALUE counts as unbounded and is never lowered or raised.
                return Long.MAX_VALUE;
            }

            // constrained increment
            final long newValue = addCap(value, increment);

            if (current.compareAndSet(value, newValue)) {
                // Returning the previous value lets the caller tell whether the count was 0 before
                // this add.
                return value;
            }
        }
    }

    /**
     * Atomically subtracts the given value from the current value, clamping at zero and
     * reporting an error if more was subtracted than available.
     * If the current value is {@link Long#MAX_VALUE}, nothing is updated.
     *
     * @param toSubtract the value
     * @return the result of the subtraction
     * @see #addRequestCap(AtomicLong, long)
     */
    public static long produced(AtomicLong current, final long toSubtract) {
        for (; ; ) {
            // read
            final long value = current.get();

            // non-synchronizing shortcut
            if (value == Long.MAX_VALUE) {
                return Long.MAX_VALUE;
            }

            // constrained decrement
            long newValue = value - toSubtract;
            // Going below zero is reported to ErrorPlugins and stored as 0, so the counter never
            // turns negative.
            if (newValue < 0) {
                RxJavaPlugins.onError(new IllegalStateException("More produced than requested: " + newValue));
                newValue = 0;
            }
            if (current.compareAndSet(value, newValue)) {
                return newValue;
            }
        }
    }

    /**
     * Atomically subtracts the given value from the current value, clamping at zero and
     * reporting an error if more was subtracted than available.
     * If the current value is {@link Long#MIN_VALUE} or {@link Long#MAX_VALUE}, nothing is updated.
     *
     * @param toSubtract the value
     * @return the result of the subtraction
     * @see #produced(AtomicLong, long)
     */
    public static long producedCancel(AtomicLong current, final long toSubtract) {
        for (; ; ) {
            // read
            final long value = current.get();

            // non-synchronizing shortcuts
            if (value == Long.MIN_VALUE) {
                return Long.MIN_VALUE;
            }
            if (value == Long.MAX_VALUE) {
                return Long.MAX_VALUE;
            }

            // constrained decrement
            long newValue = value - toSubtract;
            if (newValue < 0) {
                RxJavaPlugins.onError(new IllegalStateException("More produced than requested: " + newValue));
                newValue = 0;
            }
            if (current.compareAndSet(value, newValue)) {
                return newValue;
            }
        }
    }

    /**
     * Atomically adds the given value to the current value, capped at {@link Long#MAX_VALUE}.
     * If the {@code current} is equal to {@link Long#MIN_VALUE} or {@link Long#MAX_VALUE},
     * it returns without updating anything.
     *
     * @param increment the value
     * @return the <b>previous</b> value
     * @see #addRequestCap(AtomicLong, long)
     */
    public static long addRequest(AtomicLong current, final long increment) {
        for (; ; ) {
            // read
            final long value = current.get();

            // non-synchronizing shortcut
            if (value == Long.MIN_VALUE) {
                return Long.MIN_VALUE;
            }
            if (value == Long.MAX_VALUE) {
                return Long.MAX_VALUE;
            }

            // constrained increment
            final long newValue = addCap(value, increment);

            if (current.compareAndSet(value, newValue)) {
                return value;
            }
        }
    }

    /**
     * Adds two {@code long} values; a negative sum is replaced with {@link Long#MAX_VALUE}.
     *
     * @param a left value
     * @param b right value
     * @return sum of the two values or {@link Long#MAX_VALUE} if the sum is negative
     */
    public static long addCap(final long a, final long b) {
        final long sum = a + b;

        // With non-negative operands, a negative sum means overflow. Example: (Long.MAX_VALUE - 1)
        // + 5 wraps negative and yields MAX_VALUE.
        return sum < 0 ? Long.MAX_VALUE : sum;
    }
}
