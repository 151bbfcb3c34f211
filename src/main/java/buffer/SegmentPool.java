package buffer;

import javax.annotation.Nullable;

/**
 * A collection of unused segments, kept to avoid allocating and zero-filling new arrays.
 */
public final class SegmentPool {
    /**
     * The most bytes the pool keeps: 8 segments.
     */
    private static final long MAX_SIZE = 64 * 1024;

    /**
     * Singly-linked list of free segments, linked through their {@code next} field.
     */
    @Nullable
    private static Segment next;

    /**
     * Total bytes in this pool.
     */
    private static long byteCount;

    private SegmentPool() {
    }

    /**
     * Returns an empty, unlinked segment: a recycled one, or a new one if the pool is empty.
     */
    public static Segment take() {
        synchronized (SegmentPool.class) {
            if (next != null) {
                Segment result = next;
                next = result.next;
                result.next = null;
                byteCount -= Segment.SIZE;
                return result;
            }
        }
        return new Segment();
    }

    /**
     * Keeps {@code segment} for reuse. Shared segments and segments beyond the bound are dropped.
     */
    public static void recycle(Segment segment) {
        if (segment.next != null || segment.prev != null) throw new IllegalArgumentException();
        // Other segments or byte strings still read this array, so it must not be written again.
        if (segment.shared) return;
        synchronized (SegmentPool.class) {
            if (byteCount + Segment.SIZE > MAX_SIZE) return; // Pool is full.
            byteCount += Segment.SIZE;
            segment.next = next;
            segment.pos = segment.limit = 0;
            next = segment;
        }
    }
}
