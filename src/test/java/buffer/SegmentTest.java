/*
 * Tests how Segment links into lists and moves bytes: push and pop on a circular list, sharedCopy,
 * split, compact and writeTo. The segment helper fills the whole array with (byte) (i + seed), so
 * moved bytes can be checked against a rebuilt pattern. Each case sets pos, limit, shared and
 * owner by hand to reach one branch.
 */
package buffer;

import static org.junit.Assert.*;

import java.util.Arrays;
import org.junit.Test;

public class SegmentTest {
    /** Returns a segment whose byte at index i is (byte) (i + seed), holding [pos..limit). */
    private static Segment segment(int seed, int pos, int limit) {
        Segment s = new Segment();
        for (int i = 0; i < Segment.SIZE; i++) s.data[i] = (byte) (i + seed);
        s.pos = pos;
        s.limit = limit;
        return s;
    }

    /**
     * Makes head a one-element circle, then pushes each of rest after the current tail, head.prev,
     * so the list order follows the argument order.
     */
    private static Segment list(Segment head, Segment... rest) {
        head.next = head.prev = head;
        for (Segment s : rest) head.prev.push(s);
        return head;
    }

    private static byte[] bytes(Segment s, int from, int to) {
        return Arrays.copyOfRange(s.data, from, to);
    }

    @Test
    public void pushAndPop() {
        Segment a = list(new Segment());
        Segment b = a.push(new Segment());
        Segment c = b.push(new Segment());
        assertTrue(a.next == b && b.next == c && c.next == a);
        assertTrue(a.prev == c && c.prev == b && b.prev == a);
        // pop unlinks the receiver, nulls its links and returns its old next; popping a segment
        // linked only to itself returns null.
        assertSame(c, b.pop());
        assertTrue(b.next == null && b.prev == null);
        assertTrue(a.next == c && c.prev == a);
        assertSame(a, c.pop());
        assertTrue(a.next == a && a.prev == a);
        assertNull(a.pop());
    }

    @Test
    public void sharedCopy() {
        Segment s = segment(0, 10, 20);
        Segment copy = s.sharedCopy();
        assertSame(s.data, copy.data);
        assertEquals(10, copy.pos);
        assertEquals(20, copy.limit);
        assertTrue(s.shared && s.owner && copy.shared && !copy.owner);
    }

    @Test
    public void splitSharesFrom1024BytesAndCopiesBelow() {
        Segment other = new Segment();
        Segment s = segment(0, 100, 3000);
        list(other, s);
        // Taking 1024 of the 2900 readable bytes shares the array: prefix reads [100..1124) of the
        // same array, sits before s and is not owner, and s resumes at 1124.
        Segment prefix = s.split(1024);
        assertTrue(other.next == prefix && prefix.next == s && s.prev == prefix);
        assertSame(s.data, prefix.data);
        assertTrue(s.shared && !prefix.owner);
        assertEquals(100, prefix.pos);
        assertEquals(1124, prefix.limit);
        assertEquals(1124, s.pos);

        Segment t = list(segment(0, 100, 3000));
        // Taking 1023 bytes copies them into a new array at [0..1023) instead, so t stays
        // unshared.
        Segment small = t.split(1023);
        assertTrue(t.next == small && small.next == t && t.prev == small);
        assertNotSame(t.data, small.data);
        assertFalse(t.shared);
        assertEquals(0, small.pos);
        assertEquals(1023, small.limit);
        assertArrayEquals(bytes(t, 100, 1123), bytes(small, 0, 1023));
        assertEquals(1123, t.pos);

        // The count must be from 1 to t's readable 3000 - 1123 = 1877 bytes.
        assertThrows(IllegalArgumentException.class, () -> t.split(0));
        assertThrows(IllegalArgumentException.class, () -> t.split(3000 - 1123 + 1));
    }

    @Test
    public void compactOnlyWhenPrevCanTakeAllBytes() {
        // prev has 8192 - 5000 + 1000 = 4192 bytes of room, reached by shifting it.
        Segment prev = segment(0, 1000, 5000);
        Segment tail = segment(50, 0, 4192);
        list(prev, tail);
        // Compacting shifts prev's 4000 bytes to 0, appends tail's 4192 bytes at [4000..8192),
        // then unlinks tail.
        tail.compact();
        assertTrue(prev.next == prev && tail.next == null && tail.prev == null);
        assertEquals(0, prev.pos);
        assertEquals(Segment.SIZE, prev.limit);
        assertArrayEquals(bytes(segment(50, 0, 0), 0, 4192), bytes(prev, 4000, Segment.SIZE));

        // One byte more than the room means nothing moves.
        Segment tooBig = segment(50, 0, 4193);
        list(prev = segment(0, 1000, 5000), tooBig);
        tooBig.compact();
        assertSame(tooBig, prev.next);
        assertEquals(5000, prev.limit);

        // A shared prev may not shift, so its room is only 8192 - 5000 = 3192 bytes.
        Segment shared = segment(0, 1000, 5000);
        shared.shared = true;
        Segment fitsOnlyByShifting = segment(50, 0, 4192);
        list(shared, fitsOnlyByShifting);
        fitsOnlyByShifting.compact();
        assertSame(fitsOnlyByShifting, shared.next);
        assertEquals(5000, shared.limit);

        // A prev that isn't owner takes nothing, even 10 bytes that would fit.
        Segment notOwner = segment(0, 0, 10);
        notOwner.owner = false;
        Segment small = segment(50, 0, 10);
        list(notOwner, small);
        small.compact();
        assertSame(small, notOwner.next);
        assertEquals(10, notOwner.limit);

        assertThrows(IllegalStateException.class, () -> list(new Segment()).compact());
    }

    @Test
    public void writeToShiftsSinkOnlyWhenTailRoomIsShort() {
        // Exactly enough tail room: no shift, so even a shared sink takes the bytes.
        Segment sink = segment(0, 100, Segment.SIZE - 100);
        sink.shared = true;
        Segment source = segment(50, 10, 200);
        source.writeTo(sink, 100);
        assertEquals(100, sink.pos);
        assertEquals(Segment.SIZE, sink.limit);
        assertEquals(110, source.pos);
        assertArrayEquals(bytes(source, 10, 110), bytes(sink, Segment.SIZE - 100, Segment.SIZE));

        Segment shifted = segment(0, 1000, 8000);
        // The 500 bytes exceed the 192 free at the tail, so the sink's 7000 bytes first shift from
        // 1000 to 0 and the new bytes land at [7000..7500).
        segment(50, 0, 500).writeTo(shifted, 500);
        assertEquals(0, shifted.pos);
        assertEquals(7500, shifted.limit);
        assertArrayEquals(bytes(segment(0, 0, 0), 1000, 8000), bytes(shifted, 0, 7000));
        assertArrayEquals(bytes(segment(50, 0, 0), 0, 500), bytes(shifted, 7000, 7500));
    }

    @Test
    public void writeToErrors() {
        Segment source = segment(50, 0, 500);
        Segment notOwner = segment(0, 0, 10);
        notOwner.owner = false;
        // Rejected cases are a sink that isn't owner, a shared sink that would need a shift, and a
        // sink with 8192 - 8000 + 100 = 292 bytes of room for 300; after the failed writes
        // source.pos is still 0.
        assertThrows(IllegalArgumentException.class, () -> source.writeTo(notOwner, 10));
        Segment sharedNeedingShift = segment(0, 1000, 8000);
        sharedNeedingShift.shared = true;
        assertThrows(IllegalArgumentException.class, () -> source.writeTo(sharedNeedingShift, 500));
        Segment tooFull = segment(0, 100, 8000);
        assertThrows(IllegalArgumentException.class, () -> source.writeTo(tooFull, 300));
        assertEquals(0, source.pos);
    }
}
