/*
 * Keeps a stack of spare Segments shared across threads. obtain pops the head or, when the stack
 * is empty, allocates a new Segment. recycle resets a detached segment and pushes it back. The
 * class lock guards poolHead and poolBytes, which go down or up by one Segment.SIZE per pop or
 * push.
 */
package okio;

import javax.annotation.Nullable;

/** Pool of recycled entries of 8192 bytes each, holding at most 64 KiB. */
final class ObjectPool {
    @Nullable
    static Segment poolHead;
    static final long poolMaxBytes = 0x10000L;
    static long poolBytes;

    private ObjectPool() {
    }

    static Segment obtain() {
        synchronized (ObjectPool.class) {
            if (poolHead != null) {
                Segment result = poolHead;
                poolHead = result.next;
                result.next = null;
                poolBytes -= Segment.SIZE;
                return result;
            }
        }
        return new Segment();
    }

    static void recycle(Segment segment) {
        if (segment.next != null || segment.prev != null)
            throw new IllegalArgumentException();
        if (segment.shared) return;
        synchronized (ObjectPool.class) {
            // Past the cap the segment is not stored, so the pool keeps no reference to it.
            if (poolBytes + Segment.SIZE > poolMaxBytes) return;
            poolBytes += Segment.SIZE;
            segment.next = poolHead;
            segment.pos = 0;
            segment.limit = 0;
            poolHead = segment;
        }
    }
}
