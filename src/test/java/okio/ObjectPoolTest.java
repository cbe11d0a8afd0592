/*
 * Checks ObjectPool's static segment pool. A recycled segment comes back reset, a linked segment
 * is refused, a shared segment is not pooled, and the pool stops at 64 KiB. The pool is static
 * state shared with any other code that uses it, so the test first drains it.
 */
package okio;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;

/** The app's copy of Okio's segment pool. */
public class ObjectPoolTest {
    @Test
    public void poolHandsBackRecycledEntriesUpTo64KiB() {
        while (ObjectPool.poolHead != null) ObjectPool.obtain();
        Segment used = ObjectPool.obtain();
        used.pos = 5;
        used.limit = 100;
        ObjectPool.recycle(used);
        Segment again = ObjectPool.obtain();
        assertSame(used, again);
        // Recycling reset the limit, so the segment comes back empty.
        assertEquals(0, again.limit);

        Segment linked = new Segment();
        linked.next = again;
        try {
            // A segment that is still linked through next is rejected with
            // IllegalArgumentException.
            ObjectPool.recycle(linked);
            fail();
        } catch (IllegalArgumentException expected) {
        }
        Segment shared = new Segment();
        shared.shared = true;
        // A shared segment is not pooled, so poolBytes stays at 0.
        ObjectPool.recycle(shared);
        assertEquals(0, ObjectPool.poolBytes);

        // Eight 8192-byte segments fill 8 × 8192 = 65536 bytes, so the ninth is not pooled.
        for (int i = 0; i < 9; i++) ObjectPool.recycle(new Segment());
        assertEquals(65536, ObjectPool.poolBytes);
        for (int i = 0; i < 8; i++) ObjectPool.obtain();
        // The pool is now empty, yet obtain still returns a new segment.
        assertNotSame(null, ObjectPool.obtain());
        assertEquals(0, ObjectPool.poolBytes);
    }
}
