package buffer;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.Base64;

/**
 * An immutable sequence of bytes.
 */
public class ByteString {
    /**
     * The bytes of this string. Never changed after construction.
     */
    final byte[] data;

    /**
     * The cached hash code of the bytes; 0 means it has not been computed yet.
     */
    transient int hash;

    /**
     * Takes {@code data} without copying it, so the caller must not change it afterwards.
     */
    ByteString(byte[] data) {
        this.data = data;
    }

    public String base64() {
        return Base64.getEncoder().encodeToString(data);
    }

    /**
     * Returns the bytes as lowercase hexadecimal, two digits per byte.
     */
    public String hex() {
        char[] result = new char[data.length * 2];
        int c = 0;
        for (byte b : data) {
            result[c++] = Character.forDigit((b >> 4) & 0xf, 16);
            result[c++] = Character.forDigit(b & 0xf, 16);
        }
        return new String(result);
    }

    /**
     * Returns a byte string with the ASCII letters A-Z changed to a-z, or this if there are none.
     */
    public ByteString toAsciiLowercase() {
        byte[] result = data.clone();
        boolean changed = false;
        for (int i = 0; i < result.length; i++) {
            if (result[i] >= 'A' && result[i] <= 'Z') {
                result[i] += 'a' - 'A';
                changed = true;
            }
        }
        return changed ? new ByteString(result) : this;
    }

    /**
     * Returns a byte string with the ASCII letters a-z changed to A-Z, or this if there are none.
     */
    public ByteString toAsciiUppercase() {
        byte[] result = data.clone();
        boolean changed = false;
        for (int i = 0; i < result.length; i++) {
            if (result[i] >= 'a' && result[i] <= 'z') {
                result[i] -= 'a' - 'A';
                changed = true;
            }
        }
        return changed ? new ByteString(result) : this;
    }

    public ByteString sha256() {
        try {
            return new ByteString(MessageDigest.getInstance("SHA-256").digest(data));
        } catch (NoSuchAlgorithmException e) {
            // Every Java platform is required to support SHA-256.
            throw new AssertionError(e);
        }
    }

    /**
     * Returns the bytes in {@code [beginIndex..endIndex)}, or this for the whole range.
     */
    public ByteString substring(int beginIndex, int endIndex) {
        if (beginIndex < 0) throw new IllegalArgumentException("beginIndex < 0: " + beginIndex);
        if (endIndex > data.length) {
            throw new IllegalArgumentException("endIndex > length(" + data.length + "): " + endIndex);
        }
        if (endIndex < beginIndex) throw new IllegalArgumentException("endIndex < beginIndex");
        if (beginIndex == 0 && endIndex == data.length) return this;
        return new ByteString(Arrays.copyOfRange(data, beginIndex, endIndex));
    }

    /**
     * Returns a copy of the bytes.
     */
    public byte[] toByteArray() {
        return data.clone();
    }

    public byte byteAt(int pos) {
        return data[pos];
    }

    public int size() {
        return data.length;
    }

    public String utf8() {
        return new String(data, StandardCharsets.UTF_8);
    }

    /**
     * Returns true if the bytes of this in {@code [offset..offset+byteCount)} equal the bytes of
     * {@code other} in {@code [otherOffset..otherOffset+byteCount)}. Returns false if either range
     * is out of bounds.
     */
    public boolean rangeEquals(int offset, ByteString other, int otherOffset, int byteCount) {
        return other.rangeEquals(otherOffset, data, offset, byteCount);
    }

    /**
     * Returns true if the bytes of this in {@code [offset..offset+byteCount)} equal the bytes of
     * {@code other} in {@code [otherOffset..otherOffset+byteCount)}. Returns false if either range
     * is out of bounds.
     */
    public boolean rangeEquals(int offset, byte[] other, int otherOffset, int byteCount) {
        return offset >= 0 && offset <= data.length - byteCount
                && otherOffset >= 0 && otherOffset <= other.length - byteCount
                && Util.arrayRangeEquals(data, offset, other, otherOffset, byteCount);
    }

    /**
     * Copies the bytes to the end of {@code buffer}, in fresh segments from the pool.
     */
    public void write(Buffer buffer) {
        for (int pos = 0; pos < data.length; ) {
            Segment segment = SegmentPool.take();
            int byteCount = Math.min(data.length - pos, Segment.SIZE);
            System.arraycopy(data, pos, segment.data, 0, byteCount);
            segment.limit = byteCount;
            if (buffer.head == null) {
                buffer.head = segment.prev = segment.next = segment;
            } else {
                buffer.head.prev.push(segment);
            }
            pos += byteCount;
        }
        buffer.size += data.length;
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        } else if (o instanceof ByteString) {
            ByteString that = (ByteString) o;
            return that.size() == data.length && that.rangeEquals(0, data, 0, data.length);
        }
        return false;
    }

    @Override
    public int hashCode() {
        // A stored 0 means not yet computed, like SegmentedByteString.hashCode().
        int result = hash;
        if (result != 0) return result;
        return hash = Arrays.hashCode(data);
    }

    @Override
    public String toString() {
        return "[size=" + data.length + " hex=" + hex() + "]";
    }
}
