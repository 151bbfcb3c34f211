/*
 * Holds an immutable view of the first byteCount bytes of a Buffer without copying them. It keeps
 * references to the segments' byte arrays plus a directory of cumulative end offsets and start
 * positions. The constructor marks each referenced segment shared, so the buffer stops writing
 * into those arrays. Random access goes through segment(), which binary-searches the cumulative
 * offsets. Range comparisons and hashing walk segment by segment, while the text, digest and
 * substring operations first flatten the bytes into a contiguous ByteString via toByteArray.
 */
package buffer;

import java.util.Arrays;

public final class SegmentedByteString extends ByteString {
    public final transient byte[][] segments;

    /**
     * The first half holds the cumulative byte count at the end of each segment; the second half
     * holds the position where each segment's data starts in its byte array.
     */
    public final transient int[] directory;

    public SegmentedByteString(Buffer buffer, int byteCount) {
        // The parent gets no array here; the overrides below read bytes from segments and
        // directory instead.
        super(null);

        Util.checkOffsetAndCount(buffer.size, 0, byteCount);

        // Count the segments that hold the first byteCount bytes.
        int offset = 0;
        int segmentCount = 0;
        // Stops at the first segment whose bytes reach byteCount, so trailing segments are left
        // out; an empty segment would repeat a cumulative offset, hence the assertion.
        for (Segment s = buffer.head; offset < byteCount; s = s.next) {
            if (s.limit == s.pos) {
                throw new AssertionError("s.limit == s.pos");
            }
            offset += s.limit - s.pos;
            segmentCount++;
        }

        segments = new byte[segmentCount][];
        directory = new int[segmentCount + segmentCount];

        int pos = 0, i = 0;
        // Example: segments holding 5, 3 and 10 bytes with byteCount 12 give a first half of 5, 8,
        // 12, the last clamped from 18.
        for (Segment s = buffer.head; pos < byteCount; s = s.next) {
            segments[i] = s.data;
            pos += s.limit - s.pos;
            if (pos > byteCount) {
                pos = byteCount;
            }
            directory[i] = pos;
            directory[segments.length + i] = s.pos;
            // Marked shared so the buffer treats the array as read-only from now on, because this
            // string keeps reading it.
            s.shared = true;
            i++;
        }
    }

    /**
     * Flattens to a contiguous copy first, so each call pays a full copy of size() bytes.
     */
    @Override
    public String base64() {
        return toByteString().base64();
    }

    @Override
    public String hex() {
        return toByteString().hex();
    }

    @Override
    public ByteString toAsciiLowercase() {
        return toByteString().toAsciiLowercase();
    }

    @Override
    public ByteString toAsciiUppercase() {
        return toByteString().toAsciiUppercase();
    }

    @Override
    public ByteString sha256() {
        return toByteString().sha256();
    }

    /**
     * Indices refer to the whole string, so the flattened copy can take them as they are.
     */
    @Override
    public ByteString substring(int beginIndex, int endIndex) {
        return toByteString().substring(beginIndex, endIndex);
    }

    @Override
    public byte[] toByteArray() {
        // The last cumulative offset is the total length.
        byte[] result = new byte[directory[segments.length - 1]];
        int segmentCount = segments.length;
        for (int s = 0, pos = 0; s < segmentCount; s++) {
            int segmentPos = directory[segmentCount + s];
            int nextSegmentOffset = directory[s];
            // Each segment contributes directory[s] minus the previous cumulative offset bytes,
            // starting at its stored array position.
            System.arraycopy(
                    segments[s], segmentPos, result, pos, nextSegmentOffset - pos);
            pos = nextSegmentOffset;
        }
        return result;
    }

    @Override
    public byte byteAt(int pos) {
        Util.checkOffsetAndCount(directory[segments.length - 1], pos, 1);
        int segment = segment(pos);
        // segmentOffset is where this segment starts within the string; subtracting it and adding
        // the array start position maps pos into the segment's array.
        int segmentOffset = segment == 0 ? 0 : directory[segment - 1];
        int segmentPos = directory[segments.length + segment];
        return segments[segment][pos - segmentOffset + segmentPos];
    }

    @Override
    public int size() {
        return directory[segments.length - 1];
    }

    @Override
    public String utf8() {
        return toByteString().utf8();
    }

    /**
     * @param offset on this buffer
     * @param other  byte string to compare against
     * @param otherOffset  on other buffer
     * @param byteCount     on both buffers
     */
    @Override
    public boolean rangeEquals(
            int offset, ByteString other, int otherOffset, int byteCount) {
        if (offset < 0 || offset > size() - byteCount) {
            return false;
        }
        for (int s = segment(offset); byteCount > 0; s++) {
            int segmentOffset = s == 0 ? 0 : directory[s - 1];
            // The second argument reduces to directory[s] - offset, the bytes left in segment s
            // from offset, so each step stops at a segment boundary or at the end of the range.
            int stepSize = Math.min(
                    byteCount,
                    (directory[s] - segmentOffset) + segmentOffset - offset);
            int segmentPos = directory[segments.length + s];
            // Hands other the raw array slice, so other's own layout decides how its side is
            // compared.
            if (!other.rangeEquals(
                    otherOffset, segments[s], (offset - segmentOffset) + segmentPos, stepSize)) {
                return false;
            }
            offset += stepSize;
            otherOffset += stepSize;
            byteCount -= stepSize;
        }
        return true;
    }

    @Override
    public boolean rangeEquals(
            int offset, byte[] other, int otherOffset, int byteCount) {
        // This overload also checks the bounds of the byte array, since it indexes other directly.
        if (offset < 0 || offset > size() - byteCount
                || otherOffset < 0 || otherOffset > other.length - byteCount) {
            return false;
        }
        for (int s = segment(offset); byteCount > 0; s++) {
            int segmentOffset = s == 0 ? 0 : directory[s - 1];
            int stepSize = Math.min(
                    byteCount,
                    (directory[s] - segmentOffset) + segmentOffset - offset);
            int segmentPos = directory[segments.length + s];
            if (!Util.arrayRangeEquals(
                    segments[s], (offset - segmentOffset) + segmentPos, other, otherOffset,
                    stepSize)) {
                return false;
            }
            offset += stepSize;
            otherOffset += stepSize;
            byteCount -= stepSize;
        }
        return true;
    }

    @Override
    public void write(Buffer buffer) {
        int segmentCount = segments.length;
        for (int s = 0, pos = 0; s < segmentCount; s++) {
            int segmentPos = directory[segmentCount + s];
            int nextSegmentOffset = directory[s];
            // Each new segment points into the same array with owner false and shared true, so the
            // buffer reads the bytes without copying them and cannot append into them.
            Segment segment = new Segment(
                    segments[s], segmentPos, segmentPos + nextSegmentOffset - pos, true, false);
            // An empty buffer gets a one-element circular list; otherwise the segment is pushed
            // after the tail, head.prev.
            if (buffer.head == null) {
                buffer.head = segment.prev = segment.next = segment;
            } else {
                buffer.head.prev.push(segment);
            }
            pos = nextSegmentOffset;
        }
        buffer.size += size();
    }

    /**
     * Returns the index of the segment that contains the byte at {@code pos}.
     */
    public final int segment(int pos) {
        // Searches only the first half of directory. Ends are exclusive, so the byte at pos lies
        // in the first segment whose end is at least pos + 1. With ends 5, 8, 12, pos 5 searches
        // 6, misses, and the insertion point 1 is returned via ~i.
        int i = Arrays.binarySearch(directory, 0, segments.length, pos + 1);
        return i >= 0 ? i : ~i;
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        } else if (o instanceof ByteString) {
            ByteString that = (ByteString) o;
            return that.size() == size() && rangeEquals(0, that, 0, size());
        }
        return false;
    }

    @Override
    public int hashCode() {
        // A cached value of 0 means not yet computed, so a string whose hash works out to 0 is
        // rehashed on every call.
        int result = hash;
        if (result != 0) return result;

        // Hash the bytes of each segment in place, without a temporary array.
        result = 1;
        int segmentCount = segments.length;
        for (int s = 0, pos = 0; s < segmentCount; s++) {
            byte[] segment = segments[s];
            int segmentPos = directory[segmentCount + s];
            int nextSegmentOffset = directory[s];
            // segmentLimit is the array index just past this segment's bytes.
            int segmentLimit = segmentPos + (nextSegmentOffset - pos);
            for (int i = segmentPos; i < segmentLimit; i++) {
                result = 31 * result + segment[i];
            }
            pos = nextSegmentOffset;
        }
        return hash = result;
    }

    @Override
    public String toString() {
        return toByteString().toString();
    }

    public final ByteString toByteString() {
        return new ByteString(toByteArray());
    }
}
