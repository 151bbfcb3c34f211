/*
 * Tests SegmentedByteString, which views the first byteCount bytes of a Buffer by reading its
 * segment arrays in place. The helpers place text at a chosen offset in a segment, link segments
 * the way ByteString.write does, and read a buffer back by walking its circle once from head. The
 * cases cover reads, encodings and hashes across segment edges, and equality with a plain
 * ByteString in both directions. They also cover writing to a second buffer and rejecting bad
 * counts and ranges.
 */
package buffer;

import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import org.junit.Test;

public class SegmentedByteStringTest {
    private static Segment segment(int pos, String text) {
        Segment s = new Segment();
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        System.arraycopy(bytes, 0, s.data, pos, bytes.length);
        s.pos = pos;
        s.limit = pos + bytes.length;
        return s;
    }

    private static Buffer buffer(Segment... segments) {
        Buffer buffer = new Buffer();
        for (Segment s : segments) {
            // The first segment links to itself and later ones are pushed after the current tail;
            // size adds each segment's limit - pos.
            if (buffer.head == null) buffer.head = s.prev = s.next = s;
            else buffer.head.prev.push(s);
            buffer.size += s.limit - s.pos;
        }
        return buffer;
    }

    private static String readUtf8(Buffer buffer) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        Segment s = buffer.head;
        // head is read before any test, so this needs a non-empty buffer; the loop stops when it
        // comes back to head.
        do {
            out.write(s.data, s.pos, s.limit - s.pos);
            s = s.next;
        } while (s != buffer.head);
        return out.toString(StandardCharsets.UTF_8);
    }

    private static ByteString utf8(String s) {
        return new ByteString(s.getBytes(StandardCharsets.UTF_8));
    }

    @Test
    public void viewsBufferBytesWithoutCopying() {
        Buffer buffer = buffer(segment(0, "Hello, "), segment(0, "World!"));
        SegmentedByteString s = new SegmentedByteString(buffer, 13);
        // The first array is the buffer's own, not a copy, and the buffer's segments become
        // shared, which keeps SegmentPool.recycle from reusing them.
        assertSame(buffer.head.data, s.segments[0]);
        assertTrue(buffer.head.shared && buffer.head.next.shared);
        assertEquals(13, s.size());
        assertEquals('W', s.byteAt(7));
        assertArrayEquals("Hello, World!".getBytes(StandardCharsets.UTF_8), s.toByteArray());
        assertEquals("48656c6c6f2c20576f726c6421", s.hex());
        assertEquals("SGVsbG8sIFdvcmxkIQ==", s.base64());
        assertEquals("Hello, World!", s.utf8());
        assertEquals("dffd6021bb2bd5b0af676290809ec3a53191dd81c7f70a4b28688a362182986f",
                s.sha256().hex());
        // substring(4, 9) crosses the segment edge, taking "o, " from the first array and "Wo"
        // from the second.
        assertEquals("o, Wo", s.substring(4, 9).utf8());
        assertEquals("hello, world!", s.toAsciiLowercase().utf8());
        assertEquals("HELLO, WORLD!", s.toAsciiUppercase().utf8());
        assertTrue(s.rangeEquals(7, utf8("World"), 0, 5));
        ByteString plain = utf8("Hello, World!");
        assertTrue(s.equals(plain) && plain.equals(s));
        assertEquals(plain.hashCode(), s.hashCode());
        assertNotEquals(s, utf8("Hello, World?"));
        Buffer sink = new Buffer();
        s.write(sink);
        assertEquals(13, sink.size);
        assertEquals("Hello, World!", readUtf8(sink));
    }

    @Test
    public void segmentsWithOffsetsAndLastCutShort() {
        Segment last = segment(5, "hij");
        Segment unused = segment(0, "mn");
        Buffer buffer = buffer(segment(3, "abc"), segment(0, "defg"), last, unused);
        SegmentedByteString s = new SegmentedByteString(buffer, 9);
        // Only the segments needed for 9 bytes are taken: abc, defg, and 2 bytes of hij; the
        // fourth segment stays unshared.
        assertEquals(3, s.segments.length);
        assertFalse(unused.shared);
        assertEquals(9, s.size());
        assertEquals("abcdefghi", s.utf8());
        // byteAt maps each index through the segment offsets: index 2 is 'c' at data[3 + 2] of the
        // first array, and index 7 is 'h' at pos 5 of the third.
        assertEquals("cdghi", "" + (char) s.byteAt(2) + (char) s.byteAt(3) + (char) s.byteAt(6)
                + (char) s.byteAt(7) + (char) s.byteAt(8));
        assertThrows(ArrayIndexOutOfBoundsException.class, () -> s.byteAt(9));
        assertThrows(ArrayIndexOutOfBoundsException.class, () -> s.byteAt(-1));
        ByteString plain = utf8("abcdefghi");
        assertTrue(s.equals(plain) && plain.equals(s));
        assertEquals(plain.hashCode(), s.hashCode());

        // Written segments go after the existing tail and can't be appended to.
        Buffer sink = buffer(segment(0, "xy"));
        s.write(sink);
        assertEquals(11, sink.size);
        assertEquals("xyabcdefghi", readUtf8(sink));
        assertFalse(sink.head.prev.owner);
        assertTrue(sink.head.prev.shared);
    }

    @Test
    public void rangeEqualsAcrossEdgesAndOutOfRange() {
        Buffer buffer = buffer(segment(3, "abc"), segment(0, "defg"), segment(5, "hi"));
        SegmentedByteString s = new SegmentedByteString(buffer, 9);
        byte[] bytes = "xcdefghx".getBytes(StandardCharsets.UTF_8);
        // Starting at index 2, the six bytes "cdefgh" span all three segments and match bytes 1 to
        // 6 of the array.
        assertTrue(s.rangeEquals(2, bytes, 1, 6));
        assertTrue(s.rangeEquals(2, utf8("xcdefghx"), 1, 6));
        assertFalse(s.rangeEquals(2, "cdefgX".getBytes(StandardCharsets.UTF_8), 0, 6));
        assertFalse(s.rangeEquals(2, utf8("cdefgX"), 0, 6));

        // Index -1 maps to a zero byte before the first segment's data, so the check must reject it.
        assertFalse(s.rangeEquals(-1, new byte[1], 0, 1));
        // Each of these runs past an end: 5 + 5 exceeds size 9, otherOffset is -1, 4 + 5 exceeds
        // the 8-byte array, and "ab" has only 2 bytes.
        assertFalse(s.rangeEquals(5, bytes, 0, 5));
        assertFalse(s.rangeEquals(0, bytes, -1, 1));
        assertFalse(s.rangeEquals(0, bytes, 4, 5));
        assertFalse(s.rangeEquals(-1, new ByteString(new byte[1]), 0, 1));
        assertFalse(s.rangeEquals(5, utf8("efghij"), 0, 5));
        assertFalse(s.rangeEquals(0, utf8("ab"), 0, 3));
    }

    @Test
    public void rejectsBadRanges() {
        // The empty middle segment leaves 4 bytes: a count of 5 throws
        // ArrayIndexOutOfBoundsException, and 4 fails an assertion.
        Buffer buffer = buffer(segment(0, "abc"), segment(0, ""), segment(0, "d"));
        assertThrows(ArrayIndexOutOfBoundsException.class,
                () -> new SegmentedByteString(buffer, 5));
        assertThrows(AssertionError.class, () -> new SegmentedByteString(buffer, 4));
        SegmentedByteString s = new SegmentedByteString(buffer, 3);
        // substring needs begin <= end <= size, here 3.
        assertThrows(IllegalArgumentException.class, () -> s.substring(2, 1));
        assertThrows(IllegalArgumentException.class, () -> s.substring(0, 4));
    }
}
