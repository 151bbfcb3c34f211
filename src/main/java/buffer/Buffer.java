package buffer;

import javax.annotation.Nullable;

/**
 * A sequence of bytes held in segments.
 */
public final class Buffer {
    /**
     * The first segment of a circular doubly-linked list, or null if the buffer is empty.
     */
    @Nullable
    public Segment head;

    /**
     * The number of bytes in the buffer.
     */
    public long size;
}
