package buffer;

import javax.annotation.Nullable;

/**
 * A segment of a buffer.
 *
 * <p>Each segment in a buffer is a node of a circular doubly-linked list referencing the next and
 * previous segments.
 *
 * <p>The underlying byte arrays of segments may be shared between buffers and byte strings. When a
 * segment's byte array is shared its byte data may not be changed. Only the owner segment may
 * append to the byte array, writing data at {@code limit} and beyond.
 * Positions, limits, prev, and next references are not shared.
 */
public final class Segment {
    /**
     * The size of all segments in bytes.
     */
    static final int SIZE = 8192;

    /**
     * The next segment in a circularly-linked list. If this is the only segment in the list, this member is itself.
     */
    public Segment next;

    /**
     * The previous segment in a circularly-linked list. If this is the only segment in the list, this field is itself.
     */
    public Segment prev;

    /**
     * The data used by this segment.
     */
    public final byte[] data;

    /**
     * The index of the first byte of data to be consumed from this segment. pos == limit indicates the segment is empty.
     */
    public int pos;

    /**
     * The index of the first byte of data to be produced to this segment. limit == SIZE indicates the segment is full.
     */
    public int limit;

    /**
     * True if other segments or byte strings use the same byte array.
     */
    public boolean shared;

    /**
     * True if this segment owns the byte array and can append to it, extending {@code limit}.
     */
    public boolean owner;

    /**
     * Starts empty with pos == limit == 0, owning a fresh unshared array, so it may append from
     * index 0.
     */
    public Segment() {
        data = new byte[SIZE];
        owner = true;
        shared = false;
    }

    public Segment(byte[] data, int pos, int limit, boolean shared, boolean owner) {
        this.data = data;
        this.pos = pos;
        this.limit = limit;
        this.shared = shared;
        this.owner = owner;
    }

    /**
     * Returns a new segment that shares the underlying byte array with this. Adjusting pos and limit are safe but writes are forbidden. This also marks the current segment as shared.
     */
    public final Segment sharedCopy() {
        shared = true;
        return new Segment(data, pos, limit, true, false);
    }

    /**
     * Removes this segment of a circularly-linked list and returns its successor. Returns null if the list is now empty.
     */
    @Nullable
    public final Segment pop() {
        // Read the successor before unlinking. A lone segment links to itself, so null signals
        // that the list is now empty.
        Segment result = next != this ? next : null;
        prev.next = next;
        next.prev = prev;
        // The detached segment keeps no links into the list it left.
        next = null;
        prev = null;
        return result;
    }

    /**
     * Appends {@code segment} after this segment in the circularly-linked list. Returns the pushed segment.
     */
    public final Segment push(Segment segment) {
        segment.prev = this;
        segment.next = next;
        next.prev = segment;
        next = segment;
        return segment;
    }

    /**
     * Splits this head of a circularly-linked list into two segments. The first segment contains the data in {@code [pos..pos+byteCount)}. The second segment contains the data in {@code [pos+byteCount..limit)}. This can be useful when moving partial segments from one buffer to another.
     *
     * <p>Returns the new head of the circularly-linked list.
     */
    public final Segment split(int byteCount) {
        // byteCount must be from 1 up to the readable byte count (limit - pos).
        if (byteCount <= 0 || byteCount > limit - pos) throw new IllegalArgumentException();
        Segment prefix;

        // Large prefixes share the byte array; small ones are copied into a fresh segment.
        if (byteCount >= 1024) {
            // Avoids copying, but it also marks this segment shared, so its bytes can no longer be
            // shifted.
            prefix = sharedCopy();
        } else {
            prefix = SegmentPool.take();
            System.arraycopy(data, pos, prefix.data, 0, byteCount);
        }

        prefix.limit = prefix.pos + byteCount;
        pos += byteCount;
        // Pushing after prev places the prefix before this segment, so the prefix becomes the new
        // head.
        prev.push(prefix);
        return prefix;
    }

    /**
     * Call this when the tail and its predecessor may both be less than half full. This will copy data so that segments can be recycled.
     */
    public final void compact() {
        // Compacting needs a predecessor, so a lone segment is rejected.
        if (prev == this) throw new IllegalStateException();
        if (!prev.owner) return; // Cannot compact: prev isn't writable.
        int byteCount = limit - pos;
        // Free space is the tail room, plus the front room when prev may be shifted. With prev.pos
        // 1000 and prev.limit 5000 that is 8192 - 5000 + 1000 = 4192, or 3192 if prev is shared.
        int availableByteCount = SIZE - prev.limit + (prev.shared ? 0 : prev.pos);
        if (byteCount > availableByteCount) return; // Cannot compact: not enough writable space.
        // All bytes move, so this segment ends up empty. It is unlinked before it is recycled.
        writeTo(prev, byteCount);
        pop();
        SegmentPool.recycle(this);
    }

    /**
     * Moves {@code byteCount} bytes from this segment to {@code sink}.
     */
    public final void writeTo(Segment sink, int byteCount) {
        if (!sink.owner) throw new IllegalArgumentException();
        // Shift only when the tail room alone is too small.
        if (sink.limit + byteCount > SIZE) {
            // We can't fit byteCount bytes at the sink's current position. Shift sink first.
            if (sink.shared) throw new IllegalArgumentException();
            if (sink.limit + byteCount - sink.pos > SIZE) throw new IllegalArgumentException();
            // arraycopy copies overlapping ranges correctly, so an in-place shift is fine.
            System.arraycopy(sink.data, sink.pos, sink.data, 0, sink.limit - sink.pos);
            sink.limit -= sink.pos;
            sink.pos = 0;
        }

        System.arraycopy(data, pos, sink.data, sink.limit, byteCount);
        sink.limit += byteCount;
        pos += byteCount;
    }
}
