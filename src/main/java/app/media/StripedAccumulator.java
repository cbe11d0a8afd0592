/*
 * Keeps a long running total spread across a CAS-updated base field and a table of cells, so
 * threads that collide can update different cells. Subclasses decide how a new value merges into
 * the old one through combine. When an update on the base or a cell fails, accumulate is the slow
 * path. It creates the table, fills empty slots, rehashes the thread's probe, or doubles the
 * table. The cellsBusy flag, taken by CAS, acts as a spin lock around each change to the table.
 * setAllValues overwrites the base and every existing cell with one value.
 */
package app.media;

import java.lang.reflect.Field;
import java.security.AccessController;
import java.security.PrivilegedActionException;
import java.security.PrivilegedExceptionAction;
import java.util.Random;

import com.google.common.annotations.GwtIncompatible;

import sun.misc.Unsafe;

@GwtIncompatible
abstract class StripedAccumulator extends Number {

    static final class StripeCell {
        /** Unused padding fields. */
        volatile long pad1, pad2, pad3, pad4, pad5, pad6, pad7;
        volatile long pad8, pad9, pad10, pad11, pad12, pad13, pad14;

        /** Cell value; its offset is looked up by this field name. */
        volatile long value;

        private static final Unsafe unsafe;
        private static final long valueOffset;
        static {
            try {
                unsafe = StripedAccumulator.loadUnsafe();
                Class<?> cellClass = StripeCell.class;
                // The offset is found by reflection once per class load. If no field named value
                // exists, class initialisation fails with an Error.
                valueOffset = unsafe.objectFieldOffset(cellClass.getDeclaredField("value"));
            } catch (Exception e) {
                throw new Error(e);
            }
        }

        StripeCell(long x) { value = x; }

        /**
         * An atomic compare-and-swap on value at its looked-up offset. It returns false when value
         * no longer equals cmp.
         */
        final boolean compareAndSetValue(long cmp, long val) {
            return unsafe.compareAndSwapLong(this, valueOffset, cmp, val);
        }
    }

    // Field offsets for CAS


    private static final Unsafe unsafe;
    private static final long baseOffset;
    private static final long cellsBusyOffset;
    static {
        try {
            unsafe = loadUnsafe();
            Class<?> sk = StripedAccumulator.class;
            baseOffset = unsafe.objectFieldOffset
                            (sk.getDeclaredField("base"));
            cellsBusyOffset = unsafe.objectFieldOffset
                            (sk.getDeclaredField("cellsBusy"));
        } catch (Exception e) {
            throw new Error(e);
        }
    }

    /**
     * Unsafe.getUnsafe throws SecurityException for callers outside the boot class path. In that
     * case, each static field of Unsafe is made accessible and read until one holds an Unsafe
     * instance. Any failure there is rethrown as a RuntimeException.
     */
    private static Unsafe loadUnsafe() {
        try {
            return Unsafe.getUnsafe();
        }

        catch (SecurityException se) {
            try {
                return AccessController.doPrivileged(new PrivilegedExceptionAction<Unsafe>() {
                    public Unsafe run() throws Exception {
                        Class<Unsafe> k = Unsafe.class;
                        for (Field f : k.getDeclaredFields()) {
                            f.setAccessible(true);
                            Object x = f.get(null);
                            if (k.isInstance(x)) {
                                return k.cast(x);
                            }
                        }
                        throw new NoSuchFieldError("the Unsafe");
                    }});
            } catch (PrivilegedActionException e) {
                throw new RuntimeException("Could not initialize intrinsics",
                        e.getCause());
            }
        }
    }

    /** Number of CPUS, to place bound on table size */
    static final int cpuCount = Runtime.getRuntime().availableProcessors();


    /**
     * Holds a one-element array with the calling thread's hash. It stays null until that thread's
     * first accumulate call installs one.
     */
    static final ThreadLocal<int[]> probe = new ThreadLocal<>();


    static final Random random = new Random();

    /**
     * Stays null until the first contention. Its length starts at 2 and only doubles, so it stays
     * a power of two, and (n - 1) & h is a valid index.
     */
    transient volatile StripeCell[] cells;


    /** Base value; its offset is looked up by this field name. */
    transient volatile long base;


    /** Lock flag for the cell table (0 = free, 1 = held); looked up by this field name. */
    transient volatile int cellsBusy;

    abstract long combine(long v, long x);

    final boolean casBase(long cmp, long val) {
        return unsafe.compareAndSwapLong(this, baseOffset, cmp, val);
    }

    final boolean tryLockCells() {
        return unsafe.compareAndSwapInt(this, cellsBusyOffset, 0, 1);
    }

    /**
     * hc is the thread's probe array, or null on first use. wasUncontended is false when the
     * caller already saw a CAS on the thread's cell fail. In that case the first pass only
     * rehashes.
     */
    final void accumulate(long x, int[] hc, boolean wasUncontended) {
        int h;
        if (hc == null) {                // initialize
            probe.set(hc = new int[1]);
            h = random.nextInt();
            // Zero is avoided because the xorshift rehash below maps 0 back to 0.
            if (h == 0)                  // Avoid zero
                h = 1;
            hc[0] = h;
        }
        else
            h = hc[0];
        boolean collide = false;        // True if last slot nonempty
        for (; ; ) {
            StripeCell[] as;
            StripeCell a;
            int n;
            long v;
            if ((as = cells) != null && (n = as.length) > 0) {
                // The slot is the low bits of the hash. For example, n = 4 and h = 13 give 13 & 3
                // = 1.
                if ((a = as[(n - 1) & h]) == null) {
                    if (cellsBusy == 0) {            // Try to attach new cell
                        StripeCell r = new StripeCell(x);   // Optimistically create
                        if (cellsBusy == 0 && tryLockCells()) {
                            boolean created = false;
                            try {               // Recheck under lock
                                StripeCell[] rs;
                                int m, j;
                                // This is checked again under the lock, because another thread may
                                // have filled the slot or replaced the table between the first
                                // check and tryLockCells.
                                if ((rs = cells) != null &&
                                        (m = rs.length) > 0 &&
                                        rs[j = (m - 1) & h] == null) {
                                    rs[j] = r;
                                    created = true;
                                }
                            } finally {
                                cellsBusy = 0;
                            }
                            if (created)
                                break;
                            continue;           // Slot is now non-empty
                        }
                    }
                    // The slot was empty but the lock was taken, so the thread rehashes instead of
                    // counting a collision.
                    collide = false;
                }
                else if (!wasUncontended)       // CAS already known to fail
                    wasUncontended = true;      // Retry after rehash
                else if (a.compareAndSetValue(v = a.value, combine(v, x)))
                    break;
                else if (n >= cpuCount || cells != as)
                    collide = false;            // At max size or stale
                else if (!collide)
                    collide = true;
                else if (cellsBusy == 0 && tryLockCells()) {
                    try {
                        if (cells == as) {      // Expand table unless stale
                            // Each old cell keeps its index in the doubled table. For example,
                            // growing from 2 to 4 copies slots 0 and 1 and leaves 2 and 3 empty.
                            StripeCell[] rs = new StripeCell[n << 1];
                            for (int i = 0; i < n; ++i)
                                rs[i] = as[i];
                            cells = rs;
                        }
                    } finally {
                        cellsBusy = 0;
                    }
                    collide = false;
                    continue;                   // Retry with expanded table
                }
                // An xorshift step moves the thread to another slot. The result is stored in hc so
                // the next call on this thread starts from it.
                h ^= h << 13;                   // Rehash
                h ^= h >>> 17;
                h ^= h << 5;
                hc[0] = h;                      // Record index for next time
            }
            else if (cellsBusy == 0 && cells == as && tryLockCells()) {
                boolean init = false;
                try {                           // Initialize table
                    if (cells == as) {
                        StripeCell[] rs = new StripeCell[2];
                        rs[h & 1] = new StripeCell(x);
                        cells = rs;
                        init = true;
                    }
                } finally {
                    cellsBusy = 0;
                }
                if (init)
                    break;
            }
            else if (casBase(v = base, combine(v, x)))
                break;                          // Fall back on using base
        }
    }


    /**
     * These are plain volatile writes, one field at a time. An accumulate running at the same
     * moment can interleave with them, and the table's size is left unchanged.
     */
    final void setAllValues(long value) {
        StripeCell[] as = cells;
        base = value;
        if (as != null) {
            for (StripeCell a : as) {
                if (a != null) {
                    a.value = value;
                }
            }
        }
    }

}
