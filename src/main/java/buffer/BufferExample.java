package buffer;

import java.nio.charset.StandardCharsets;

/**
 * Views the segments of a buffer as one byte string without copying, then writes it to another
 * buffer.
 */
public final class BufferExample {
    public static void main(String[] args) {
        String[] parts = {"Hello, ", "segmented ", "world!"};
        Buffer buffer = new Buffer();
        for (String part : parts) {
            // Each part goes into fresh segments of its own.
            new ByteString(part.getBytes(StandardCharsets.UTF_8)).write(buffer);
        }

        SegmentedByteString segmented = new SegmentedByteString(buffer, (int) buffer.size);
        System.out.println("segments: " + segmented.segments.length + ", size: " + segmented.size());
        System.out.println("hex:    " + segmented.hex());
        System.out.println("utf8:   " + segmented.utf8());
        System.out.println("sha256: " + segmented.sha256().hex());

        ByteString plain = new ByteString(String.join("", parts).getBytes(StandardCharsets.UTF_8));
        System.out.println("segmented.equals(plain): " + segmented.equals(plain));
        System.out.println("plain.equals(segmented): " + plain.equals(segmented));
        System.out.println("hashCodes match: " + (segmented.hashCode() == plain.hashCode()));

        Buffer copy = new Buffer();
        segmented.write(copy);
        System.out.println("second buffer size: " + copy.size);
    }
}
