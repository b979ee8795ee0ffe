package gov.rallaren.dsd.sea.nio.util;

import java.nio.ByteBuffer;
import java.util.LinkedList;

/**
 * Buffers of one size for reading, handed out by get and taken back by put.
 */
public class ByteBufferPool {
    private int bufferSize;

    private LinkedList buffers = new LinkedList();

    public ByteBufferPool(int bufferSize) {
        this.bufferSize = bufferSize;
    }

    /**
     * A cleared buffer from the pool, or a new one when the pool is empty.
     */
    public synchronized ByteBuffer get() {
        // The pool never shrinks: every buffer put back stays until someone takes it.
        if (buffers.isEmpty()) {
            return ByteBuffer.allocate(bufferSize);
        }
        return (ByteBuffer) buffers.removeLast();
    }

    /**
     * put often runs on another thread than get, so both are synchronized.
     */
    public synchronized void put(ByteBuffer buffer) {
        buffer.clear();
        buffers.addLast(buffer);
    }
}
