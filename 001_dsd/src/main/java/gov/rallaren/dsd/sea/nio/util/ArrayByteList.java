package gov.rallaren.dsd.sea.nio.util;

import java.nio.ByteBuffer;

/**
 * A growing list of bytes, used to gather the fragments of a message until it is whole.
 */
public class ArrayByteList {
    private byte[] data = new byte[256];

    private int size;

    /**
     * Appends (copies) the buffer's remaining bytes; the buffer's position moves to its limit.
     */
    public void add(ByteBuffer buffer) {
        int n = buffer.remaining();
        if (size + n > data.length) {
            // Growth doubles unless more is needed. With size 200, capacity 256 and 100 bytes
            // added, the new capacity is max(300, 512) = 512.
            byte[] grown = new byte[Math.max(size + n, data.length * 2)];
            System.arraycopy(data, 0, grown, 0, size);
            data = grown;
        }
        buffer.get(data, size, n);
        size += n;
    }

    public int size() {
        return size;
    }

    /**
     * The bytes as a buffer from index 0 to size(), sharing the list's storage until the next add
     * or remove.
     */
    public ByteBuffer asByteBuffer() {
        // A later add or remove may overwrite these bytes or replace the array.
        return ByteBuffer.wrap(data, 0, size);
    }

    /**
     * Removes the bytes from index from (inclusive) to index to (exclusive).
     */
    public void remove(int from, int to) {
        if (from < 0 || from > to || to > size) {
            throw new IndexOutOfBoundsException("remove(" + from + ", " + to + ") of " + size);
        }
        // The tail shifts down. remove(0, 10) of 30 bytes moves bytes 10..29 to 0..19 and leaves
        // size 20; from == to removes nothing.
        System.arraycopy(data, to, data, from, size - to);
        size -= to - from;
    }
}
